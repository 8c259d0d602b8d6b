/*
 * Shared factory for the request builders. A JSON parameter object is flattened through
 * ApiUrls.buildJsonParams, and a POST JsonMapRequest is built whose Volley listeners wrap the
 * given JSONCallBack. A successful body is copied into a new JSONObject before the callback sees
 * it, and errors are logged and forwarded. A null callback is allowed, and the result is then just
 * dropped.
 */
package com.tormelia.common.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ApiUrls;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RdApiRequest {
    final static String TAG = "RdApiRequest";
    /**
     * JSON overload: it flattens and logs the parameters, then delegates to the map overload
     * below.
     */
    protected static JsonMapRequest requestCore(String url, JSONObject jsonParam, JSONCallBack<JSONObject> callBack){
        Map<String, String> param = ApiUrls.buildJsonParams(jsonParam);
        AppLog.debug(TAG, "--请求url："+url+", params: "+param);
        return requestCore(url, param, callBack);
    }
    
    protected static JsonMapRequest requestCore(String url, Map<String, ?> param, JSONCallBack<JSONObject> callBack){
        return new JsonMapRequest(url, param, getLister(callBack), getErr(callBack));
    }
    

    protected final static Response.ErrorListener getErr(final JSONCallBack<JSONObject> callBack){
        return new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLog.error(TAG, volleyError.getMessage(), volleyError);
                // The null check lets callers that don't need the result pass null.
                if(callBack != null) callBack.error(volleyError);
            }
        };
    }

    /**
     * The raw Listener type lets this be passed where Response.Listener<JSONObject> is expected,
     * at the cost of an unchecked conversion.
     */
    protected final static Response.Listener getLister(final JSONCallBack<JSONObject> callBack){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.info(TAG, "----getJSON请求结果: 串长度: "+(response instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(response) : response.toString()).length());
                try {
					// If parsing the copy fails, the error is only printed, and the callback then
					// gets neither response nor error.
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(response) : response.toString());
					if(callBack!=null) callBack.response(jsonObject);
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
        };
    }
}
