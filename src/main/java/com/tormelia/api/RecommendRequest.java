/*
 * Builds requests for recommendation posts and turns server recommendation JSON into the maps the
 * UI reads. Create, collect, cancel-collect, delete and deny requests each assemble a small JSON
 * or common parameter set, log it, and pass it to requestCore with the caller's callback.
 * parseUser flattens one recommendation with its author, likers, pictures and first tag into a
 * map, and buildDestText renders a destination as clickable text with a location icon that opens
 * the map through LocationSpan.
 */
package com.tormelia.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdApiRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CenterImageSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRequest extends RdApiRequest {

	/**
	 * Copies the create fields into JSON; "loc" and "dest_loc" are added only when their maps are
	 * present, and the whole result is null if any put throws, which postCreate then hands on to
	 * buildJsonParams.
	 */
	public static JSONObject buildCreateJson(HashMap<String, Object> params) {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("user_id", params.get("user_id"));
			obj.put("desc", params.get("desc"));
			JSONObject locJSONObject = new JSONObject();
			// The "loc" and "dest_loc" values must be HashMap instances holding "lat" and "lng";
			// another type makes this cast throw ClassCastException.
			HashMap<String, Object> map = (HashMap<String, Object>) params.get("loc");
			if (map != null) {
				locJSONObject.put("lat", map.get("lat"));
				locJSONObject.put("lng", map.get("lng"));
				obj.put("loc", locJSONObject);
			}

			JSONObject destLocObject = new JSONObject();
			HashMap<String, Object> destLocMap = (HashMap<String, Object>) params.get("dest_loc");
			if (destLocMap != null) {
				destLocObject.put("lat", destLocMap.get("lat"));
				destLocObject.put("lng", destLocMap.get("lng"));
				obj.put("dest_loc", destLocObject);
			}

			obj.put("dest_n", ValueUtil.toTrimmedString(params.get("dest_n")));
			obj.put("city_name", ValueUtil.toTrimmedString(params.get("city_name")));
			obj.put("view_id", ValueUtil.toTrimmedString(params.get("view_id")));
			obj.put("tags", ValueUtil.toTrimmedString(params.get("tags")));
			obj.put("type", params.get("type"));

			// "defaultBg" is sent in its string form only when the key exists, and its value must
			// then be non-null.
			if (params.containsKey("defaultBg")) {
				obj.put("defaultBg", params.get("defaultBg").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	public static JsonMapRequest postCreate(HashMap<String, Object> params, JSONCallBack<JSONObject> callBack) {
		String url = ApiUrls.nearbyRemdUrl();
		Map<String, String> jsonParams = ApiUrls.buildJsonParams(buildCreateJson(params));
		AppLog.debug("RemdManager", "--请求url：" + url + ", params: " + jsonParams);
		return requestCore(url, jsonParams, callBack);
	}

	/**
	 * Adds the object, identified by id and type, to the current user's collection; postObjectOp
	 * sends the same body to the cancel-collect URL.
	 */
	public static JsonMapRequest postObjectAction(String objId, int objType, JSONCallBack<JSONObject> callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("obj_id", objId);
			obj.put("obj_type", objType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String url = ApiUrls.userAddCollectUrl(BaseApplication.getCurrentUser().getUserId());
		Map<String, String> params = ApiUrls.buildJsonParams(obj);

		AppLog.debug("RemdManager", "--请求url：" + url + ", params: " + params);
		return requestCore(url, params, callBack);
	}

	public static JsonMapRequest postObjectOp(String objId, int objType, JSONCallBack<JSONObject> callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("obj_id", objId);
			obj.put("obj_type", objType);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = ApiUrls.userCancelCollectUrl(BaseApplication.getCurrentUser().getUserId());
		Map<String, String> params = ApiUrls.buildJsonParams(obj);

		AppLog.debug("RemdManager", "--请求url：" + url + ", params: " + params);
		return requestCore(url, params, callBack);
	}

	/**
	 * Deletes the recommendation named in the URL; the body names only the given user id.
	 */
	public static JsonMapRequest postUserRequest(String recomId, String userId, JSONCallBack<JSONObject> callBack) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = ApiUrls.nearbyRemdDeleteUrl(recomId);
		Map<String, String> params = ApiUrls.buildJsonParams(obj);

		AppLog.debug("RemdManager", "--请求url：" + url + ", params: " + params);

		return requestCore(url, params, callBack);
	}

	public static JsonMapRequest getListRequest(String recomId, int opType, JSONCallBack<JSONObject> callBack) {
		String url = "";
		// opType 0 adds a deny and 1 cancels it; any other value leaves the URL empty and the
		// request is still built.
		if (opType == 0) {
			url = ApiUrls.nearbyRemdAddDenyUrl(recomId);
		} else if (opType == 1) {
			url = ApiUrls.nearbyRemdCancelDenyUrl(recomId);
		}
		Map<String, String> params = ApiUrls.createCommonParams();
		AppLog.debug("RemdManager", "--请求url：" + url + ", params: " + params);
		return requestCore(url, params, callBack);
	}

	/**
	 * Appends nothing when parseUser returns null, so the list only gets recommendations that have
	 * a user object.
	 */
	public static void addParsedUser(JSONObject recomObj, List<Map<String, Object>> contentList) {
		Map<String, Object> map = parseUser(recomObj);
		if (map != null) {
			contentList.add(map);
		}
	}

	/**
	 * Returns null for a null input or a missing "user" object. If a JSONException is thrown
	 * partway, the map built so far is returned, so later keys such as "loveList" or "tags" may be
	 * absent.
	 */
	public static Map<String, Object> parseUser(JSONObject recomObj) {
		Map<String, Object> map = new HashMap<String, Object>();

		if (recomObj != null) {
			JSONObject userObj;
			try {
				userObj = recomObj.optJSONObject("user");
				if (userObj == null) {
					AppLog.error("RemdManager", "userJson is null " + recomObj);
					return null;
				}
				// The recommendation "_id" becomes the map's "id", and "obj_type" is 0 for every
				// entry built here.
				String remdId = ValueUtil.toTrimmedString((Object) recomObj.optString("_id"));

				map.put("obj_type", 0);
				map.put("type", ValueUtil.toInteger(recomObj.optInt("type")));

				map.put("id", remdId);
				map.put("user_id", userObj.optString("user_id"));
				map.put("user_name", userObj.optString("user_name"));
				map.put("sex", userObj.optString("sex"));
				map.put("imageUrl", ImageUrls.albumUrlFromPtKey(userObj));
				map.put("age", userObj.optInt("age", 0));

				// 时间转换为友好的格式
				Date dateSend = DateUtil.parseDate(recomObj.optString("crt_time"));
				// Times are stored as friendly display strings, not dates, for both "crt_time" and
				// "last_time".
				String timeFR = DateUtil.formatFriendly(dateSend, "4");
				map.put("time", timeFR);
				map.put("desc", recomObj.optString("desc"));

				Map<String, Object> locMap = new HashMap<String, Object>();
				locMap.put("dest_n", recomObj.optString("dest_n"));
				JSONObject destLocObj = recomObj.optJSONObject("dest_loc");
				// Without "dest_loc" the distance stays 0 and "destLocMap" holds only "dest_n".
				double distance = 0;
				if (destLocObj != null) {
					double targetLng = destLocObj.optDouble("lng");
					double targetLat = destLocObj.optDouble("lat");
					locMap.put("lng", targetLng);
					locMap.put("lat", targetLat);

					distance = GeoUtils.calculateDistance(targetLat, targetLng, BaseApplication.getCurrentUser()
							.getLatitude(), BaseApplication.getCurrentUser().getLongitude());
				}
				map.put("destLocMap", locMap);
				// Distance is stored as text: a distance of 3.5 becomes "3.5km", and a missing
				// destination gives "0.0km".
				map.put("distance", distance + "km");
				map.put("dest_n", recomObj.optString("dest_n"));

				map.put("comm_n", recomObj.optInt("comm_n", 0));
				map.put("love_n", recomObj.optInt("love_n", 0));
				JSONArray loveArray = recomObj.optJSONArray("loves");
				List<Map<String, Object>> loveList = new ArrayList<Map<String, Object>>();
				if (loveArray != null && loveArray.length() > 0) {
					for (int i = 0; i < loveArray.length(); i++) {
						// getJSONObject throws on a non-object entry, ending parsing through the
						// catch below; likers without a "user" object are skipped.
						JSONObject loveObj = loveArray.getJSONObject(i);
						JSONObject luObj = loveObj.optJSONObject("user");
						if (luObj != null) {
							Map<String, Object> lMap = new HashMap<String, Object>();
							lMap.put("user_id", luObj.optString("user_id"));
							lMap.put("user_name", luObj.optString("user_name"));
							lMap.put("loveImg", ImageUrls.albumUrlFromPtKey(luObj));
							lMap.put("sex", luObj.optString("sex"));
							loveList.add(lMap);
						}
					}
				}
				map.put("loveList", loveList);
				map.put("visit_n", recomObj.optInt("visit_n"));
				map.put("voted_by_me", recomObj.optString("voted_by_me"));

				JSONArray imgArray = recomObj.optJSONArray("pics");
				List<String> imgBigList = new ArrayList<String>();
				List<String> imgSmallList = new ArrayList<String>();
				if (imgArray != null && imgArray.length() > 0) {
					for (int i = 0; i < imgArray.length(); i++) {
						// remdUrls gives a pair per picture: index 0 goes to the small list and
						// index 1 to the big list, keeping both lists aligned.
						String[] fpBgImage = ImageUrls.remdUrls(imgArray.getJSONObject(i), true);
						imgSmallList.add(fpBgImage[0]);
						imgBigList.add(fpBgImage[1]);
					}
				}
				map.put("imgBigList", imgBigList);
				map.put("imgSmallList", imgSmallList);

				JSONArray tagsArray = recomObj.optJSONArray("tags");
				String tags = "";
				if (tagsArray != null && tagsArray.length() > 0) {
					// Only the first tag is kept; no tags gives an empty string.
					tags = tagsArray.getString(0);
				}
				map.put("tags", tags);
				map.put("is_hot", recomObj.optInt("is_hot"));
				// 时间转换为友好的格式
				Date dateLastTime = DateUtil.parseDate(recomObj.optString("last_time"));
				String timeLastTime = DateUtil.formatFriendly(dateLastTime, "4");
				map.put("last_time", timeLastTime);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return recomObj == null ? null : map;
	}
	
	

	/**
	 * Builds the tag, three spaces, then the destination name, making everything after the tag
	 * clickable through LocationSpan with this map. If the map lacks "dest_n" or its value is
	 * null, only the tag is appended.
	 */
	public static SpannableStringBuilder buildDestText(Context context, String tag, HashMap<String, Object> map) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (map != null && map.containsKey("dest_n")) {
			String destN = ValueUtil.toTrimmedString(map.get("dest_n"));
			if (destN != null) {
				// Each "(" gains a following space, so "Park(A)" becomes "Park( A)".
				destN = destN.replace("(", "( ");
				String destText = tag + "   " + destN;
				builder.append(destText);
				
				// For tag "Go", destText is "Go   Park( A)" and start is 2, so the clickable span
				// begins at the first of the three spaces.
				int start = tag == null ? 0 : tag.length();
				String addr = ValueUtil.toTrimmedString((Object) destN);
				builder.setSpan(new LocationSpan(map, context, addr), start, destText.length(), 0);
				// 添加图标
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_location);
				drawable.setBounds(0, 0, DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 12));
				CenterImageSpan span = new CenterImageSpan(drawable);
				// The icon covers the character at start + 1, the middle space, so for tag "Go" it
				// sits at index 3 between the tag and the name.
				builder.setSpan(span, start + 1, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.append(tag);
			}
		} else {
			builder.append(tag);
		}
		return builder;
	}

	
}
