/*
 * Fills the first two entries of the love list's items from a JSON reply. Item 0 gets the "remd_n"
 * count and a thumbnail URL built from "remd_cover". Item 1 gets the "company_n" count and a
 * thumbnail URL built from "company_cover". The adapter then redraws.
 */
package com.tormelia.discover.nearuser;

import android.util.Log;

import com.android.volley.Response;
import com.tormelia.common.image.ImageTypes;
import com.tormelia.common.image.ImageUrls;

import org.json.JSONException;
import org.json.JSONObject;

final class LoveListResponseListener implements Response.Listener {

	final LoveListActivity activity;

	LoveListResponseListener(LoveListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Object result) {
		handleResponse((JSONObject) result);
	}

	public void handleResponse(JSONObject result) {
		Log.i("LoveListActivity", "getUserData请求结果:" + result);
		// A false or missing "status" leaves the items as they were.
		if (result.optBoolean("status")) {
			try {
				// getJSONObject throws when "map" is absent; the catch below then leaves the items
				// untouched. Missing counts fall back to 0.
				JSONObject data = result.getJSONObject("map");
				String remdImgUrl = data.optString("remd_cover");
				String companyImgUrl = data.optString("company_cover");
				int remd = data.optInt("remd_n", 0);
				int company = data.optInt("company_n", 0);

				activity.items.get(0).put("count", remd);
				activity.items.get(0).put("imageUrl", ImageUrls.thumbUrl(ImageTypes.remd, remdImgUrl));
				activity.items.get(1).put("count", company);
				activity.items.get(1).put("imageUrl", ImageUrls.thumbUrl(ImageTypes.company, companyImgUrl));
				activity.adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
