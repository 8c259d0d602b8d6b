/*
 * Handles the header buttons of the pick-location screen. The left button closes it with no
 * result, and the right button returns snippet, city name, coordinates and view id with RESULT_OK.
 * A layout id and its inner view id lead to the same action.
 */
package com.tormelia.location;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.util.ToastUtil;

final class PickLocationClickListener implements
		android.view.View.OnClickListener {
	final PickLocationActivity activity;

	PickLocationClickListener(PickLocationActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			activity.finish();
			break;
		case R.id.lt_header_right:
		case R.id.tv_header_right:
			Intent resultIntent = new Intent();
			// The log reads selectedLatLng before the snippet check, so the point must be set
			// before confirming, or this throws NullPointerException.
			Log.d("PickLocationActivity", "位置选择完毕"+activity.snippet+"lat="+
					activity.selectedLatLng.latitude+";lng="+activity.selectedLatLng.longitude);
			// An empty or null snippet keeps the screen open with a toast, and the caller gets
			// nothing.
			if (TextUtils.isEmpty(activity.snippet)) {
				ToastUtil.showToast(activity.context, "位置描述为空，请重选");
				return;
			}
			resultIntent.putExtra("snippet", activity.snippet);
			resultIntent.putExtra("city_name", activity.cityName);
			resultIntent.putExtra("destLat", activity.selectedLatLng.latitude);
			resultIntent.putExtra("destLng", activity.selectedLatLng.longitude);
			resultIntent.putExtra("view_id", activity.viewId);
			activity.setResult(Activity.RESULT_OK, resultIntent);

			activity.finish();
			break;
		default:
			break;
		}
	}
}
