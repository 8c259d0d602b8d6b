/*
 * Builds a request to the social callback URL. The caller's map is turned into a JSONObject,
 * wrapped by ApiUrls.buildJsonParams and handed with the callback to requestCore, whose
 * JsonMapRequest is returned.
 */
package com.tormelia.share;

import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdApiRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 分享相关api调用
 */
public class ShareApiRequest extends RdApiRequest {

    public static JsonMapRequest createShareRequest(Map<String, Object> param, JSONCallBack<JSONObject> callBack) {
        return requestCore(ApiUrls.socialCallbackUrl(), ApiUrls.buildJsonParams(new JSONObject(param)), callBack);
    }

}
