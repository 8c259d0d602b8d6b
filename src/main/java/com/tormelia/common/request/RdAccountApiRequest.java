/*
 * Account request builders. Each method assembles parameters, logs the URL and returns a
 * JsonMapRequest built by RdApiRequest.requestCore; nothing is sent until the caller adds it to a
 * Volley queue. Login posts plain form fields. The location and push-client updates first put
 * their data in a JSONObject and flatten it with ApiUrls.buildJsonParams. updatePushClientId
 * supplies its own callback, which only logs the outcome.
 */
package com.tormelia.common.request;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ValueUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RdAccountApiRequest  extends RdApiRequest{
	final static String TAG = "RdAccountApiRequest";
	public final static JsonMapRequest getLogin(String user, String pwd, JSONCallBack<JSONObject> callBack){
		// Plain form fields here, unlike the JSON-wrapped parameters of the other calls.
		Map<String, String> param = new HashMap<String, String>();
		param.put("email", user);
		param.put("password", pwd);
		String url = ApiUrls.loginUrl();
		// 只记录参数名，不记录密码
		AppLog.debug(TAG, "--请求url："+url+", params: "+param.keySet());
		return requestCore(url, param, callBack);
	}

    /**
     * 更新用户最后的地理位置
     */
    public final static JsonMapRequest updateLocTime(String cityId, Double lng, Double lat, JSONCallBack<JSONObject> callBack){
        JSONObject param = new JSONObject();
        // A null coordinate leaves its key out, because JSONObject.put with null removes the key.
        // NaN or infinite values make put throw, and that error is swallowed, so the request may
        // go out without one or both fields.
        try {
            param.put("lat", lat);
            param.put("lng", lng);
        } catch (JSONException e) {
        }
        String url = ApiUrls.updateLocTimeUrl();
        Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
        AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
        return requestCore(url, paramMap, callBack);
    }

	/**
	 * 更新个推client
	 */
	public static JsonMapRequest updatePushClientId(Context context, String userId, String clientId) {
		Map<String, Object> params = new HashMap<>();
		params.put("clientid", clientId);
		// This must run before the JSONObject is built from params, because that constructor
		// copies the map and would not see later additions.
		UserApi.putDeviceInfo(context, params);//添加设备信息到参数
		JSONObject param = new JSONObject(params);
		String url = ApiUrls.saveClientIdUrl(userId);
		Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
		AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
		return requestCore(url, paramMap, new JSONCallBack<JSONObject>() {
			@Override
			public void response(JSONObject jsonObject) {
				try {
					// The reply is re-parsed from its own text into a fresh object before status
					// is read.
					JSONObject json = NBSJSONObjectInstrumentation.init(jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString());
					// The status is read as a string and interpreted by ValueUtil.toBoolean; the
					// outcome is only logged, and nothing reaches the caller.
					if(ValueUtil.toBoolean(json.optString("status")))
						AppLog.info(TAG, "----Getui:GetClient:保存clientid成功");
					else AppLog.info(TAG, "----Getui:GetClient:保存clientid失败");
				} catch (JSONException e) {
					AppLog.info(TAG, "----Getui:GetClient:保存clientid失败", e);
				}
			}

			@Override
			public void error(Exception e) {
				AppLog.info(TAG, "----Getui:GetClient:请求clientid失败", e);
			}
		});
	}
}
