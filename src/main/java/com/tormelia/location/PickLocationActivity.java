/*
 * Location picker. onCreate wires the header to PickLocationClickListener, the map's camera to
 * CameraChangeHandler and the list to row taps, then asks for an immediate fix handled by
 * LocationSelectListener. showLocation marks the fix and makes it the first, selected row.
 * searchPoi then runs two lookups: the AMap POI search, whose result arrives at onPoiSearched, and
 * a server request for 5 nearby destinations handled by PoiResponseListener. The fields snippet,
 * cityName, viewId and selectedLatLng hold the current choice, and tapping a row updates them and
 * moves the camera there.
 */
package com.tormelia.location;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.main.HeaderLayout;
import com.tormelia.services.LocationAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择位置: a map centred on the current fix with a marker that follows the camera, the places around the
 * marker (the fix itself first, destinations of the server after it), and 确定 returning the chosen one.
 */
public class PickLocationActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
		PoiSearch.OnPoiSearchListener {
	Context context;
	AMap aMap;
	Marker marker;
	LatLng selectedLatLng;
	/**
	 * Set true just before this class moves the camera or places the fix itself, in showLocation
	 * and onItemClick.
	 */
	boolean skipCameraUpdate;
	View loadingView;
	String snippet, cityName, viewId;
	/**
	 * Shared with the adapter; once showLocation has run, index 0 is the fix row.
	 */
	List<Map<String, Object>> locationItems = new ArrayList<Map<String, Object>>();
	LocationListAdapter adapter;
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.location_pick);
		HeaderLayout header = (HeaderLayout) findViewById(R.id.location_pick_header);
		header.showRightText("选择位置", "确定");
		PickLocationClickListener click = new PickLocationClickListener(this);
		header.leftLayout.setOnClickListener(click);
		header.backButton.setOnClickListener(click);
		header.rightLayout.setOnClickListener(click);
		header.rightText.setOnClickListener(click);
		mapView = (MapView) findViewById(R.id.location_pick_map);
		// The MapView's onCreate must come before getMap.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(new CameraChangeHandler(this));
		loadingView = findViewById(R.id.location_pick_loading);
		ListView listView = (ListView) findViewById(R.id.location_pick_list);
		adapter = new LocationListAdapter(context, locationItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The fix arrives later, so the list stays empty until showLocation runs.
		LocationAlarm.syncLocationImmediate(this, new LocationSelectListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/** The fix: a marker there and the fix as the first, chosen row; then the places around it. */
	void showLocation(LatLng latLng, String address) {
		marker = aMap.addMarker(new MarkerOptions().position(latLng).title(address));
		// The fix row gets the address as both title and address, and its city_name comes from the
		// application's getAddress value.
		skipCameraUpdate = true;
		locationItems.clear();
		locationItems.add(row(address, address, ((BaseApplication) getApplication()).getAddress(), latLng.latitude, latLng.longitude));
		// The fix row starts selected, and snippet and cityName mirror it until another row is
		// tapped; selectedLatLng and viewId are not set here.
		locationItems.get(0).put("selectFlag", true);
		snippet = address;
		cityName = (String) locationItems.get(0).get("city_name");
		adapter.notifyDataSetChanged();
		searchPoi(new LatLonPoint(latLng.latitude, latLng.longitude));
	}

	/**
	 * Every row starts unselected. Latitude and longitude are stored boxed as Double, which
	 * onItemClick casts back. No view_id key is written, so viewId is null for these rows.
	 */
	static Map<String, Object> row(String title, String address, String city, double lat, double lng) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", title);
		item.put("address", address);
		item.put("city_name", city);
		item.put("latitude", lat);
		item.put("longitude", lng);
		item.put("selectFlag", false);
		return item;
	}

	/** Places within 1 km of the point (the map search), and the server's destinations near it. */
	void searchPoi(LatLonPoint point) {
		// The keyword is empty, so the results come from the search bound set below, with at most
		// 30 per page.
		PoiSearch.Query query = new PoiSearch.Query("", null, null);
		query.setPageSize(30);
		PoiSearch search = new PoiSearch(context, query);
		search.setOnPoiSearchListener(this);
		// A 1000-metre radius around the point, with results sorted by distance.
		search.setBound(new PoiSearch.SearchBound(point, 1000, true));
		search.searchPOIAsyn();
		JSONObject body = new JSONObject();
		try {
			body.put("lat", point.getLatitude()).put("lng", point.getLongitude()).put("limit", 5);
		} catch (JSONException e) {
			// JSONObject.put throws only for NaN or infinite numbers; then the server request is
			// skipped, while the POI search has already started.
			return;
		}
		((BaseApplication) getApplication()).addRequest(new JsonMapRequest(ApiUrls.destNearViewsUrl(),
				ApiUrls.buildJsonParams(body), new PoiResponseListener(this), new PoiErrorListener(this)));
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only rCode 0 is handled. A result that arrives before any fix row exists is dropped.
		if (rCode != 0 || result == null || locationItems.isEmpty()) return;
		Map<String, Object> first = locationItems.get(0);
		// Every row after the fix row is dropped and replaced by the POI results.
		locationItems.clear();
		locationItems.add(first);
		for (PoiItem item : result.getPois()) {
			locationItems.add(row(item.getTitle(), item.getSnippet(), item.getCityName(),
					item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one row is selected at a time, so all flags are cleared before the tapped row is
		// marked.
		for (Map<String, Object> item : locationItems) {
			item.put("selectFlag", false);
		}
		Map<String, Object> item = locationItems.get(position);
		item.put("selectFlag", true);
		snippet = (String) item.get("title");
		cityName = (String) item.get("city_name");
		// Only rows that carry a view_id give one; for other rows this is null.
		viewId = (String) item.get("view_id");
		selectedLatLng = new LatLng((Double) item.get("latitude"), (Double) item.get("longitude"));
		// The flag is set before the move at zoom 17, so the move counts as one made by this
		// class.
		skipCameraUpdate = true;
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 17));
		adapter.notifyDataSetChanged();
	}
}
