/*
 * Shows one destination on an AMap map. The intent supplies the name, view id and coordinates, and
 * a marker and a zoom-13 camera are placed at that point. The activity is also the map's location
 * source: once my-location is enabled the map calls activate, which keeps the map's listener and
 * asks LocationAlarm for an immediate fix handled by a MapDestLocationListener, and deactivate
 * drops that listener. The MapView gets each lifecycle call forwarded, because it does not follow
 * the activity by itself.
 */
package com.tormelia.dest;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.tormelia.services.LocationAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 国内景点地图：景点位置，定位后标出我的位置和距离。
 */
public class MapDestActivity extends BaseActivity implements LocationSource, View.OnClickListener {
	MapView mapView;
	AMap aMap;
	ArrayList<BitmapDescriptor> markerIcon = new ArrayList<BitmapDescriptor>();
	Marker marker;
	boolean firstLocate = true;
	/** 景点坐标 */
	double myLatitude;
	double myLongitude;
	TextView distanceText;
	/**
	 * Holds the view_id and name extras of the intent under those keys.
	 */
	Map<String, Object> dataMap = new HashMap<String, Object>();
	/**
	 * Set in activate and cleared in deactivate, so it is null whenever the map has stopped the
	 * location source; whoever delivers a fix through it has to check for null.
	 */
	private OnLocationChangedListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dest_map_activity);
		String name = getIntent().getStringExtra("name");
		// A missing extra falls back to 0, which puts the marker and the camera at latitude 0,
		// longitude 0.
		myLatitude = getIntent().getDoubleExtra("lat", 0);
		myLongitude = getIntent().getDoubleExtra("lng", 0);
		dataMap.put("view_id", getIntent().getStringExtra("view_id"));
		dataMap.put("name", name);
		HeaderLayout header = (HeaderLayout) findViewById(R.id.dest_map_header);
		header.setDefaultTitle(name);
		header.leftLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_dest_map_name)).setText(name);
		distanceText = (TextView) findViewById(R.id.tv_dest_map_distance);
		markerIcon.add(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location));

		mapView = (MapView) findViewById(R.id.dest_map_view);
		// The MapView needs its own onCreate, with the saved state, before getMap is used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		LatLng dest = new LatLng(myLatitude, myLongitude);
		aMap.addMarker(new MarkerOptions().position(dest).title(name));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dest, 13));
		// The source has to be set before my-location is enabled, because enabling it is what
		// makes the map call activate on this source.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationListener = listener;
		LocationAlarm.syncLocationImmediate(this, new MapDestLocationListener(this));
	}

	@Override
	public void deactivate() {
		locationListener = null;
	}

	@Override
	public void onClick(View v) {
		// Only the header's left area is wired to this listener, so any click that arrives here
		// closes the screen.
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
