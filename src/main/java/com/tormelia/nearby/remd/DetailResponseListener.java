/*
 * Handles the Volley reply to a recommendation detail request. The reply is cast to JSONObject,
 * logged, serialized and parsed again through the NBS instrumentation wrapper, and then checked
 * for a boolean "status". A false status shows a toast saying the share can't be found and may
 * have been deleted. Any JSONException is only printed, so the screen keeps whatever it showed
 * before.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.api.RecommendRequest;
import com.tormelia.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On success this replaces activity.remdData with the parsed "map" and calls showDetail.
 */
final class DetailResponseListener implements Response.Listener {

    final RemdDetailActivity activity;

    DetailResponseListener(RemdDetailActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onResponse(Object obj) {
        // Throws ClassCastException if the request delivers anything other than a JSONObject.
        handleResponse((JSONObject) obj);
    }

    public void handleResponse(JSONObject obj) {
        Log.i(" getJSON", "请求结果:" + ((obj instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(obj) : obj.toString()));
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init((obj instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(obj) : obj.toString());
            // getBoolean throws JSONException when "status" is absent or not a boolean, which
            // skips straight to the catch.
            boolean status = json.getBoolean("status");
            if (!status) {
                ToastUtil.showToast(activity.context, "获取不到分享数据，可能此分享已经删除");
            } else {
                JSONObject userJson = json.optJSONObject("map");
                // If status is true but "map" is absent, nothing is shown and the old remdData
                // stays.
                if(userJson!=null) {
                    // A fresh map replaces the old one before merging, so no fields from an
                    // earlier load survive. If parseUser returns null, showDetail runs with an
                    // empty map.
                    activity.remdData=new HashMap<String, Object>();
                    Map<String, Object> map = RecommendRequest.parseUser(userJson);
                    if(map!=null) {
                        activity.remdData.putAll(map);
                    }
                    activity.showDetail();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
