/*
 * Shows one target place on an AMap map together with the device's own position. The target comes
 * from the lat, lng and snippet extras; it gets a marker and the camera is centred on it at zoom
 * 13. The activity then makes itself the map's location source. When the map activates it, the
 * listener is kept and an immediate location sync is started with MapLocationCallback. The MapView
 * lifecycle calls are forwarded from the matching activity callbacks.
 */
package com.tormelia.message;

import android.content.Context;
import android.content.Intent;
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
import com.amap.api.maps.model.MarkerOptions;
import com.tormelia.R;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.services.LocationAlarm;

import java.util.ArrayList;

/**
 * 地图上显示一个位置: the target marker, my own position (MapLocationCallback) and the distance between them.
 */
public class ChatMapActivity extends SwipeBackActivity implements LocationSource, View.OnClickListener {
	MapView mapView;
	AMap aMap;
	LocationSource.OnLocationChangedListener locationListener;
	ArrayList<BitmapDescriptor> markerIcons = new ArrayList<BitmapDescriptor>();
	boolean keepCameraPosition;
	double targetLatitude, targetLongitude;
	TextView distanceView;

	public static void start(Context context, double lat, double lng, String snippet) {
		Intent intent = new Intent(context, ChatMapActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("snippet", snippet);
		context.startActivity(intent);
	}

	/**
	 * Same as start.
	 */
	public static void open(Context context, double lat, double lng, String snippet) {
		start(context, lat, lng, snippet);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat_map);
		HeaderLayout header = (HeaderLayout) findViewById(R.id.msg_map_header);
		header.showRightText("位置", "");
		header.leftLayout.setOnClickListener(this);
		header.backButton.setOnClickListener(this);
		distanceView = (TextView) findViewById(R.id.tv_map_distance);
		mapView = (MapView) findViewById(R.id.msg_map_view);
		// AMap's MapView needs its own onCreate call before getMap, and the other lifecycle calls
		// are forwarded further down.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// A missing extra reads as 0, which puts the marker at 0,0.
		targetLatitude = getIntent().getDoubleExtra("lat", 0);
		targetLongitude = getIntent().getDoubleExtra("lng", 0);
		String snippet = getIntent().getStringExtra("snippet");
		LatLng target = new LatLng(targetLatitude, targetLongitude);
		aMap.addMarker(new MarkerOptions().position(target).title(snippet).snippet(snippet)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_target)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 13));
		// 目标位置居中：第一次定位不移动镜头
		keepCameraPosition = true;
		markerIcons.add(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_me));
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
		LocationAlarm.syncLocationImmediate(this, new MapLocationCallback(this));
	}

	@Override
	public void deactivate() {
		// Also called from onDestroy, so the listener reference is dropped even if the map never
		// calls this.
		locationListener = null;
	}

	@Override
	public void onClick(View v) {
		// Every click closes the screen; only the header's left area and back button are
		// registered.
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
		deactivate();
		mapView.onDestroy();
		super.onDestroy();
	}
}
