/*
 * Takes a located position and stores it as the activity's selected point. It then moves the
 * existing marker there, or asks the activity to show a new marker with the address, centres the
 * map at zoom 17 and hides the loading view.
 */
package com.tormelia.location;

import android.view.View;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.tormelia.services.SyncLocationCallback;

final class LocationSelectListener implements SyncLocationCallback {
	final PickLocationActivity activity;
	LocationSelectListener(PickLocationActivity activity) {
		this.activity = activity;
	}
	@Override
    public void onLocation(Boolean locationOk, Double longitude, Double latitude, String city, String address) {
    	activity.selectedLatLng = new LatLng(latitude, longitude);
    	if (activity.marker != null) {
    		activity.marker.setPosition(activity.selectedLatLng);
    	}
    	else {
    		activity.showLocation(activity.selectedLatLng, address);
    	}
    	activity.aMap.moveCamera(
				CameraUpdateFactory.newLatLngZoom( 
						activity.selectedLatLng, 17));
    	
    	activity.loadingView.setVisibility(View.GONE);
    }
}
