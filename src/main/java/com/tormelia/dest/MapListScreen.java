/*
 * Shared base for the city and nearby map-list screens. A subclass calls setUp from onCreate,
 * which inflates the layout, wires the header's back area and row taps, loads the marker icon,
 * creates the MapView and makes the subclass the map's location source. Subclasses fill dataList
 * with rows keyed name, lat, lng, distance and address. showRows then adds one titled marker per
 * row and binds the list, and tapping a row moves the camera to that destination. The MapView gets
 * each lifecycle call forwarded.
 */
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
import com.tormelia.main.HeaderLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 景点地图加列表（同城、附近共用）：标记景点，点一行把镜头移到该景点。
 */
abstract class MapListScreen extends BaseActivity implements LocationSource, View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context;
	MapView mapView;
	AMap aMap;
	/**
	 * One icon, loaded in setUp, that subclasses pass to MarkerOptions.icons.
	 */
	ArrayList<BitmapDescriptor> markerIcon = new ArrayList<BitmapDescriptor>();
	Marker marker;
	/**
	 * Final, so subclasses fill and clear this same list in place. Every row needs lat and lng as
	 * Double, because showRows and onItemClick cast them.
	 */
	final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ListView listView;

	/**
	 * Must run before anything touches aMap, mapView or listView, since they stay null until here.
	 */
	void setUp(Bundle savedInstanceState, String title) {
		setContentView(R.layout.dest_map_list);
		context = this;
		HeaderLayout header = (HeaderLayout) findViewById(R.id.dest_map_list_header);
		header.setDefaultTitle(title);
		header.leftLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.dest_map_list);
		listView.setOnItemClickListener(this);
		markerIcon.add(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location));
		mapView = (MapView) findViewById(R.id.dest_map_list_view);
		// The MapView's onCreate has to come before getMap.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setLocationSource(this);
	}

	/** 每个景点一个标记，列表显示名称、距离和地址 */
	void showRows() {
		// Markers are only added here, never removed, so a caller that shows the rows again must
		// clear the map first or the markers pile up.
		for (Map<String, Object> row : dataList) {
			aMap.addMarker(new MarkerOptions().position(new LatLng((Double) row.get("lat"), (Double) row.get("lng")))
					.title((String) row.get("name")));
		}
		// A new adapter is bound on every call; a row missing one of the three keys shows an empty
		// text in that view.
		listView.setAdapter(new SimpleAdapter(context, dataList, R.layout.dest_map_list_item,
				new String[] { "name", "distance", "address" },
				new int[] { R.id.tv_map_item_name, R.id.tv_map_item_distance, R.id.tv_map_item_address }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows here, so the position indexes dataList directly.
		Map<String, Object> row = dataList.get(position);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((Double) row.get("lat"), (Double) row.get("lng")), 13));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
