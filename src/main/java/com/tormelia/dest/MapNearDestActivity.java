/*
 * Destinations around the user's position. onCreate builds the shared screen and enables
 * my-location, which makes the map call activate; activate keeps the map's listener and asks for
 * an immediate fix handled by MapNearLocateCallback. updateLocation hands the fix to the map's
 * listener and requests the 20 nearest destinations, and refreshList redraws the rows.
 */
package com.tormelia.dest;

import android.location.Location;
import android.os.Bundle;

import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.services.LocationAlarm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我附近的景点：定位后在地图和列表上显示周边景点。
 */
public class MapNearDestActivity extends MapListScreen {
	Location myLocation;
	OnLocationChangedListener locationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(savedInstanceState, "附近景点");
		aMap.setMyLocationEnabled(true);
	}

	/** 定位后记下我的位置，请求周边景点 */
	void updateLocation(Double lat, Double lng) {
		// The provider string only labels the Location object built from the fix.
		myLocation = new Location("amap");
		myLocation.setLatitude(lat);
		myLocation.setLongitude(lng);
		// After deactivate the listener is null: the fix is then not drawn on the map, but the
		// request below is still sent.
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
		// The map is not cleared first, so each call adds one more marker per row.
		showRows();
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
}
