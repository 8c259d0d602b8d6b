/*
 * Handles the company-detail response for CompanyDetailActivity. It checks status, parses the map
 * object with CompanyApi.parseCompany, and attaches the parsed similar posts under the key
 * similar. It then replaces activity.data and calls fillHeader.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.android.volley.Response;
import com.tormelia.api.CompanyApi;
import com.tormelia.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DetailResponseListener implements Response.Listener {

    @Override
    public void onResponse(Object response) {
        parseDetail((JSONObject) response);
    }

    public void parseDetail(JSONObject result) {
        Log.i("CompanyDetailActivity", "getJSON请求结果:" + result.toString());
        try {
            // The response is reparsed from its string form into a new JSONObject. A missing or
            // non-boolean status throws JSONException, which is caught and printed, and
            // activity.data is left untouched.
            JSONObject json = NBSJSONObjectInstrumentation.init(result.toString());
            boolean status = json.getBoolean("status");
            if(!status) {
                ToastUtil.showToast(activity.context, "获取不到约伴数据，可能此约伴已经删除");
            } else {
                JSONObject map = json.optJSONObject("map");
                // A true status without a map object changes nothing and shows no message.
                if(map != null) {
                    // 解析主帖子的数据
                    Map<String, Object> items = CompanyApi.parseCompany(map);
                    // 设置相似的帖子
                    JSONArray similars = map.optJSONArray("similar");
                    if(similars != null) {
                        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
                        for(int i = 0; i < similars.length(); i++) {
                            JSONObject company = similars.optJSONObject(i);
                            Map<String, Object> item = CompanyApi.parseCompany(company);
                            itemList.add(item);
                        }
                        items.put("similar", itemList);
                    }
                    // A new HashMap is assigned rather than the old one being cleared, and
                    // fillHeader runs only after it has been filled.
                    activity.data = new HashMap<String, Object>();
                    activity.data.putAll(items);
                    activity.fillHeader();
                }
            }
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    DetailResponseListener(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }
}
