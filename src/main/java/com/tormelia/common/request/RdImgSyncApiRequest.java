/*
 * Synchronous image and chat calls. Each builds a JSONObject, flattens it with
 * ApiUrls.buildJsonParams, and reads the reply string that UrlConnRequest.jsonRequest returns. A
 * call yields data only when the reply's status is true; it then returns the map, list or msg
 * part, and getImgId and getImgIds also pass msg to ImageUri.initUploadToken. Each IOException or
 * JSONException is printed and turned into a null return, so callers must check for null.
 */
package com.tormelia.common.request;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.image.ImageUri;
import com.tormelia.common.image.UploadItem;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ValueUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RdImgSyncApiRequest {
	final static String TAG = "RdImgApiRequest";
	/**
	 * 设置图片url前缀
	 * @param baseUrl
	 */
	public static void resetImgUrl(String baseUrl){
		// This writes a static field of ApiUrls, so the new prefix applies process-wide, not per
		// call.
		ApiUrls.imageBaseUrl = baseUrl;
	}



	/**
	 * 提交图片信息，成功时返回msg
	 */
	public final static String getImgUpt(String pic, String key, String thumb){
		String toke = null;
		JSONObject param = new JSONObject();
		try {
			param.put("type", pic)
					.put("key", key)
					.put("thumb", thumb);
		} catch (JSONException e1) {
		}
		String url = ApiUrls.imgNextUptUrl();
		Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
		AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(UrlConnRequest.jsonRequest(url, paramMap, null, null));

			AppLog.debug(TAG," status == "+json.optBoolean("status"));
			// getBoolean throws when status is missing or not a boolean or "true"/"false" string.
			// The JSON catch then handles it and the method returns null; the optBoolean above
			// only logs.
			if(json.getBoolean("status")){
				// optString returns an empty string, not null, when msg is absent.
				toke = json.optString("msg");
				return toke;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Deprecated
	public final static JSONObject getImgToken(){
		JSONObject param = new JSONObject();
		String url = ApiUrls.imgTokenUrl();
		Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
		AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
		try {
			Map<String, String> head = new HashMap<>();
			// A timeout entry of 10000 goes in the header map passed to jsonRequest; the other
			// calls here pass null.
			head.put("timeout", "10000");
			JSONObject json = NBSJSONObjectInstrumentation.init(UrlConnRequest.jsonRequest(url, paramMap, head, null));
			AppLog.debug(TAG, " status == "+json.optBoolean("status"));
			// With optBoolean, a missing status gives false and a null return instead of an
			// exception.
			if(json.optBoolean("status")){

				JSONObject data = json.optJSONObject("map");
				if(data!=null){
					return data;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传一张图片ID
	 * @param pic type
	 * @param aimId 作为key提交，可为空
	 */
	public final static JSONObject getImgId(String pic, String aimId){
		String url = ApiUrls.imgIdUrl();
		JSONObject param = new JSONObject();
		try {
			param.put("type", pic);
			if(aimId!=null) param.put("key", aimId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
		AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(UrlConnRequest.jsonRequest(url, paramMap, null, null));
			AppLog.debug(TAG, " status == "+json.optBoolean("status"));
			if(json.getBoolean("status")){
				// map is read before msg. A reply without map throws before the upload token
				// changes. A reply with map but no msg throws after that read, and null is still
				// returned.
				JSONObject date = json.getJSONObject("map");
				ImageUri.initUploadToken(json.getString("msg"));
				return date;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 告诉服务端需要上传len张ids照片的业务Id
	 * @param len 上传len张照片
	 */
	public static JSONArray getImgIds(String pic, int len){
		JSONObject json = new JSONObject();
		try {
			json.put("type", pic).put("len", len);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = ApiUrls.imgIdsUrl();
		Map<String, String> paramMap = ApiUrls.buildJsonParams(json);
		AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
		try {
			JSONObject json2 = NBSJSONObjectInstrumentation.init(UrlConnRequest.jsonRequest(url, paramMap, null, null));
			AppLog.debug(TAG, "----status == "+json2.optBoolean("status"));
			if(json2.getBoolean("status")){
				// list must be a JSON array. msg then becomes the upload token, in the same order
				// as getImgId.
				JSONArray date = json2.getJSONArray("list");
				ImageUri.initUploadToken(json2.getString("msg"));
				return date;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 上传图片
	 */
	public static JSONObject upTmpImg(UploadItem img, String token, String pic, Integer width, Integer height){
		// This stays null unless status is true. optJSONObject also gives null when map is absent
		// or is not an object.
		JSONObject date = null;
		JSONObject param = new JSONObject();
		try {
			param.put("type", pic)
					.put("id", token)
					.put("key", img.getKey())
					.put("name", img.getKey())
					.put("width", width)
					.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ApiUrls.imgUploadUrl();
		Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
		AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(UrlConnRequest.jsonRequest(url, paramMap, null, null));
			AppLog.debug(TAG, "----status == "+json.optBoolean("status"));
			if(json.optBoolean("status")){
				date = json.optJSONObject("map");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Overload without modelId, so the aimIds field is never sent.
	 */
	public final static JSONObject upImgDone(String aimId, String pic, List<String> keys){
		return upImgDone(aimId, pic, null, keys);
	}
	public final static JSONObject upImgDone(String aimId, String pic, String modelId, List<String> keys){
		JSONObject results = null;
		JSONObject param = new JSONObject();
		try {
			// The keys list is sent as one string, built by ValueUtil.join with a comma separator.
			String keyStr = ValueUtil.join(keys, ",");
			param.put("id", aimId)
					.put("type", pic)
					.put("keys", keyStr);

			// modelId goes out under aimIds, while aimId itself is sent as id.
			if(modelId!=null){
				param.put("aimIds", modelId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String uri = ApiUrls.imgUploadDoneUrl();
		Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
		AppLog.debug(TAG, "--请求url："+uri+", params: "+paramMap);
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(UrlConnRequest.jsonRequest(uri, paramMap, null, null));
			AppLog.debug(TAG, "----status == "+json.optBoolean("status"));
			// A missing or non-boolean status throws here and gives a null result.
			if(json.getBoolean("status")){
				results = json.optJSONObject("map");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * 图片聊天
	 */
	public final static JSONObject sendImImg(String userId, String herId, String imgUrl, Map<String, Object> chatItem, final double lat, final double lng){
		JSONObject results = null;
		String url = ApiUrls.imChatUrl();
		JSONObject param = new JSONObject();
		try {
			param.put("sender", userId);
			param.put("receiver", herId);
			// lat and lng are primitives, so they are always present. A NaN or infinite value
			// makes put throw, which skips the request and returns null.
			param.put("lat", lat);
			param.put("lng", lng);
			// chatItem must be non-null, because a NullPointerException is not caught. A key
			// missing from the map gives null, and put with null leaves that field out.
			param.put("ct_type", chatItem.get("ct_type"));
			param.put("chat_type", chatItem.get("chat_type"));
			param.put("content", chatItem.get("content"));
			param.put("time", chatItem.get("time"));
			param.put("ukey", imgUrl);

			// Flattening and sending sit in the same try as the puts, so a failed put means no
			// request is made at all.
			Map<String, String> paramMap = ApiUrls.buildJsonParams(param);
			AppLog.debug(TAG, "--请求url："+url+", params: "+paramMap);
			JSONObject json = NBSJSONObjectInstrumentation.init(UrlConnRequest.jsonRequest(url, paramMap, null, null));
			AppLog.debug(TAG, "----status == "+json.optBoolean("status"));
			if(json.getBoolean("status")){
				results = json.optJSONObject("map");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}

}
