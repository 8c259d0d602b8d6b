package com.tormelia.dest;

import android.content.Context;
import android.location.Location;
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
import com.tormelia.main.HeaderLayout;
import com.tormelia.services.LocationAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我附近的景点：定位后在地图和列表上显示周边景点。
 */
public class MapNearDestActivity extends BaseActivity implements LocationSource, View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	MapView mapView;
	AMap aMap;
	ArrayList<BitmapDescriptor> markerIcon = new ArrayList<BitmapDescriptor>();
	Marker marker;
	Location myLocation;
	OnLocationChangedListener locationListener;
	final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dest_map_list);
		context = this;
		HeaderLayout header = (HeaderLayout) findViewById(R.id.dest_map_list_header);
		header.setDefaultTitle("附近景点");
		header.leftLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.dest_map_list);
		listView.setOnItemClickListener(this);
		markerIcon.add(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location));
		mapView = (MapView) findViewById(R.id.dest_map_list_view);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	/** 定位后记下我的位置，请求周边景点 */
	void updateLocation(Double lat, Double lng) {
		myLocation = new Location("amap");
		myLocation.setLatitude(lat);
		myLocation.setLongitude(lng);
		if (locationListener != null) {
			locationListener.onLocationChanged(myLocation);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("limit", 20);
		((BaseApplication) getApplication()).addRequest(new JsonMapRequest(ApiUrls.destNearViewsUrl(),
				ApiUrls.buildJsonParams(new JSONObject(params)), new MapNearResponseListener(this),
				new MapNearErrorListener(this)), "mapNear");
	}

	void refreshList() {
		for (Map<String, Object> row : dataList) {
			aMap.addMarker(new MarkerOptions().position(new LatLng((Double) row.get("lat"), (Double) row.get("lng")))
					.title((String) row.get("name")));
		}
		listView.setAdapter(new SimpleAdapter(context, dataList, R.layout.dest_map_list_item,
				new String[] { "name", "distance", "address" },
				new int[] { R.id.tv_map_item_name, R.id.tv_map_item_distance, R.id.tv_map_item_address }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> row = dataList.get(position);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((Double) row.get("lat"), (Double) row.get("lng")), 13));
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationListener = listener;
		LocationAlarm.syncLocationImmediate(this, new MapNearLocateCallback(this));
	}

	@Override
	public void deactivate() {
		locationListener = null;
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
