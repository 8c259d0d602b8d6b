/*
 * Asynchronous builders for the steps of an image upload. Each fills a JSONObject with the fields
 * its step needs and returns a request from requestCore; nothing is sent until the caller queues
 * it. getImgToken handles its own reply and stores the returned token through
 * ImageUri.saveAndSyncToken for the given login. The other methods pass replies straight to the
 * caller's callback.
 */
package com.tormelia.common.request;

import com.android.volley.DefaultRetryPolicy;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.AppLog;
import com.tormelia.common.image.ImageUri;
import com.tormelia.common.image.UploadItem;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ValueUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RdImgAsyncApiRequest extends RdApiRequest{
	final static String TAG = "RdImgAsyncApiRequest";

	/**
	 * 获取上传图片的token
	 * @param loginPreference 登陆的用户
	 */
	public final static JsonMapRequest getImgToken(final LoginPreference loginPreference){
		JSONObject param = new JSONObject();
		try {
			// The current time in milliseconds is sent under the token key, so each call sends a
			// different value.
			param.put("token", System.currentTimeMillis());
		} catch (JSONException e) {
		}
		JsonMapRequest request = requestCore(ApiUrls.imgTokenUrl(), param, new JSONCallBack<JSONObject>() {
			@Override
			public void response(JSONObject jsonObject) {
				try {
					JSONObject json = NBSJSONObjectInstrumentation.init(jsonObject instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString());
					AppLog.debug(TAG," status == "+json.optBoolean("status"));
					// A token is stored only when status is true, map is an object, and
					// ValueUtil.toTrimmedString of img_token is non-null. Any other reply shape
					// falls through to the token-missing log.
					if(json.optBoolean("status")){
						JSONObject data = json.optJSONObject("map");
						if(data!=null){
							String token =  ValueUtil.toTrimmedString(data.optString("img_token"));
							if(token!=null){
								ImageUri.saveAndSyncToken(loginPreference, token);
								AppLog.info(TAG, "----syncUptToken成功!");
								// This return skips the fallback log below.
								return;
							}
						}
					}
					AppLog.info(TAG, "----syncUptToken成功, token不存在!");
				} catch (JSONException e) {
					AppLog.info(TAG, "----syncUptToken失败!");
				}
			}

			@Override
			public void error(Exception e) {
				AppLog.info(TAG, "----syncUptToken请求出错!");
			}
		});
		// Volley's DefaultRetryPolicy takes (timeout, retries, backoff). The first try waits 10000
		// ms, and the single retry waits 10000 + 10000 × 1 = 20000 ms. The policy is set before
		// the request is returned, so it is in place before queuing.
		request.setRetryPolicy(new DefaultRetryPolicy(10*1000, 1, 1f));
		return request;
	}

	/**
	 * 提交上传完成后的图片信息
	 * @param pic    类型type
	 * @param key    key
	 * @param thumb  缩略图thumb
	 */
	public final static JsonMapRequest getImgUpt(String pic, String key, String thumb, JSONCallBack<JSONObject> callBack){
		String uri = ApiUrls.imgNextUptUrl();
		JSONObject param = new JSONObject();
		try {
			param.put("type", pic)
				 .put("key", key)
				 .put("thumb", thumb);
		} catch (JSONException e) {
		}
		return requestCore(uri, param, callBack);
	}

	/**
	 * 获取图片id
	 * @param pic   类型type
	 * @param aimId 作为key提交，可为空
	 */
	public final static JsonMapRequest getImgId(String pic, String aimId, JSONCallBack<JSONObject> callBack){
		String uri = ApiUrls.imgIdUrl();
		JSONObject param = new JSONObject();
		try {
			param.put("type", pic);
			// When aimId is null, the key field is left out entirely.
			if(aimId!=null) param.put("key", aimId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestCore(uri, param, callBack);
	}

	/**
	 * 告诉服务端需要上传len张ids照片的业务Id
	 * @param len 上传len张照片
	 */
	public static JsonMapRequest getImgIds(String pic, int len, JSONCallBack<JSONObject> callBack){
		String url = ApiUrls.imgIdsUrl();
		JSONObject param = new JSONObject();
		try {
			param.put("type", pic)
					.put("len", len);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestCore(url, param, callBack);
	}

	/**
	 * 上传图片信息
	 */
	public static JsonMapRequest upTmpImg(UploadItem img, String token, String pic, Integer width, Integer height, JSONCallBack<JSONObject> callBack){
		String uri = ApiUrls.imgUploadUrl();
		JSONObject param = new JSONObject();
		try {
			// The item's key is sent twice, as key and as name. A null width or height leaves that
			// field out, because put with null removes the key.
			param.put("type", pic)
					.put("id", token)
					.put("key", img.getKey())
					.put("name", img.getKey())
					.put("width", width)
					.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestCore(uri, param, callBack);
	}

}
