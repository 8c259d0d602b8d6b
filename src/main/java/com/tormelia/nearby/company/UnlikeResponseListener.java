/*
 * Handles the unlike response for CompanyDetailActivity by reparsing the result from its string.
 * Only a false status shows a toast; success changes nothing on screen.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancel the Like
 */
final class UnlikeResponseListener implements Response.Listener {

    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;

    @Override
    public void onResponse(Object response) {
        handleResult((JSONObject) response);
        
    }
    
    public void handleResult(JSONObject result) {
        Log.i("CompanyDetailActivity", "请求结果:" + result.toString());
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(result.toString());
            // A missing status throws JSONException, which is caught and printed without any
            // toast.
            boolean ok = json.getBoolean("status");
            if(!ok) {
                ToastUtil.showToast(activity.context, "取消点赞操作失败，请检查网络");
            }
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
    }
    
    UnlikeResponseListener(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
}
