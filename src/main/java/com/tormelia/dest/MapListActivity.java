package com.tormelia.dest;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.tormelia.R;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.main.HeaderLayout;
import com.tormelia.services.LocationAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同城景点地图和列表，定位后按我的位置重算距离。
 */
public class MapListActivity extends BaseActivity implements LocationSource, View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	MapView mapView;
	AMap aMap;
	ArrayList<BitmapDescriptor> markerIcon = new ArrayList<BitmapDescriptor>();
	Marker marker;
	boolean firstLocate = true;
	LatLng myLatLng;
	final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dest_map_list);
		context = this;
		BaseApplication app = (BaseApplication) getApplication();
		String city = getIntent().getStringExtra("city");
		HeaderLayout header = (HeaderLayout) findViewById(R.id.dest_map_list_header);
		header.setDefaultTitle(city);
		header.leftLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.dest_map_list);
		listView.setOnItemClickListener(this);
		markerIcon.add(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location));
		mapView = (MapView) findViewById(R.id.dest_map_list_view);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setLocationSource(this);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		params.put("city", city);
		params.put("lat", app.getLongitude());
		params.put("lng", app.getLatitude());
		params.put("limit", 50);
		params.put("skip", 0);
		app.addRequest(new JsonMapRequest(ApiUrls.destListUrl(), ApiUrls.buildJsonParams(new JSONObject(params)),
				new MapListResponseListener(this), new MapListErrorListener(this)), "mapList");
	}

	void refreshList() {
		aMap.clear();
		for (Map<String, Object> row : dataList) {
			aMap.addMarker(new MarkerOptions().position(new LatLng((Double) row.get("lat"), (Double) row.get("lng")))
					.title((String) row.get("name")));
		}
		if (marker != null) {
			marker = aMap.addMarker(new MarkerOptions().position(marker.getPosition()).icons(markerIcon));
		}
		if (firstLocate && !dataList.isEmpty()) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng((Double) dataList.get(0).get("lat"), (Double) dataList.get(0).get("lng")), 11));
			aMap.setMyLocationEnabled(true);
		}
		listView.setAdapter(new SimpleAdapter(context, dataList, R.layout.dest_map_list_item,
				new String[] { "name", "distance", "address" },
				new int[] { R.id.tv_map_item_name, R.id.tv_map_item_distance, R.id.tv_map_item_address }));
	}

	/** 按我的位置重算每个景点的距离 */
	void updateDistances(LatLng oldLatLng, Double lat, Double lng) {
		myLatLng = new LatLng(lat, lng);
		for (Map<String, Object> row : dataList) {
			row.put("distance", GeoUtils.calculateDistance((Double) row.get("lat"), (Double) row.get("lng"), lat, lng) + "km");
		}
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> row = dataList.get(position);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((Double) row.get("lat"), (Double) row.get("lng")), 13));
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		LocationAlarm.syncLocationImmediate(this, new MapListLocationListener(this));
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
