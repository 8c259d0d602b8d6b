/*
 * Map and list of the destinations in one city. onCreate builds the shared screen and posts a
 * request for the first 50 destinations of that city, whose result goes to
 * MapListResponseListener. updateDistances recomputes every row's distance from a new fix and then
 * calls refreshList. refreshList clears the map, redraws the destinations through showRows and
 * puts the location marker back.
 */
package com.tormelia.dest;

import android.os.Bundle;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.services.LocationAlarm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同城景点地图和列表，定位后按我的位置重算距离。
 */
public class MapListActivity extends MapListScreen {
	boolean firstLocate = true;
	LatLng myLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication app = (BaseApplication) getApplication();
		String city = getIntent().getStringExtra("city");
		setUp(savedInstanceState, city);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		params.put("city", city);
		params.put("lat", app.getLongitude());
		params.put("lng", app.getLatitude());
		// Only the first page is asked for; nothing here requests more rows.
		params.put("limit", 50);
		params.put("skip", 0);
		app.addRequest(new JsonMapRequest(ApiUrls.destListUrl(), ApiUrls.buildJsonParams(new JSONObject(params)),
				new MapListResponseListener(this), new MapListErrorListener(this)), "mapList");
	}

	void refreshList() {
		// clear removes every overlay, including the location marker. That marker is rebuilt at
		// its previous position, and the field is pointed at the new one, so later refreshes keep
		// finding it.
		aMap.clear();
		showRows();
		if (marker != null) {
			marker = aMap.addMarker(new MarkerOptions().position(marker.getPosition()).icons(markerIcon));
		}
		// The camera centres on the first row at zoom 11 and my-location is turned on only while
		// firstLocate is true and rows exist; nothing here sets firstLocate to false.
		if (firstLocate && !dataList.isEmpty()) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng((Double) dataList.get(0).get("lat"), (Double) dataList.get(0).get("lng")), 11));
			aMap.setMyLocationEnabled(true);
		}
	}

	/** 按我的位置重算每个景点的距离 */
	void updateDistances(LatLng oldLatLng, Double lat, Double lng) {
		myLatLng = new LatLng(lat, lng);
		for (Map<String, Object> row : dataList) {
			// Each row must hold lat and lng as Double for these casts. The stored text is the
			// string form of the calculated distance followed by km.
			row.put("distance", GeoUtils.calculateDistance((Double) row.get("lat"), (Double) row.get("lng"), lat, lng) + "km");
		}
		refreshList();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map's listener is not kept, so fixes reach only MapListLocationListener.
		LocationAlarm.syncLocationImmediate(this, new MapListLocationListener(this));
	}

	@Override
	public void deactivate() {
	}
}
