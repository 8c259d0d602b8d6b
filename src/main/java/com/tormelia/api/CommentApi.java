/*
 * Builds HTTP requests for deleting, listing and publishing comments, and converts comment JSON.
 * Each request method maps the int type to a URL builder: 0, 1 and 3 are handled, and any other
 * value logs and returns null without a request. Each one then passes a JSON body through
 * ApiUrls.buildJsonParams and hands the URL and params to requestCore. parseCommentList flattens a
 * response's "list" array into display maps, and toCommentJson builds the body that publishComment
 * sends.
 */
package com.tormelia.api;

import android.util.Log;

import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdApiRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi extends RdApiRequest {

    public static JsonMapRequest deleteComment(int type, String id, String cid, JSONCallBack<JSONObject> callback) {
        String url = null;
        // The target id goes into the URL and only the comment id goes into the body. For a type
        // outside 0, 1 and 3 the caller gets null and the callback is never passed on, so callers
        // must check for null.
        if (type == 0) {
            url = ApiUrls.nearbyRemdDeleteCommUrl(id);
        } else if (type == 1) {
            url = ApiUrls.nearbyCompanyDeleteCommUrl(id);
        } else if (type == 3) {
            url = ApiUrls.destDeleteCommUrl(id);
        } else {
            Log.d("CommManager", "评论类型不明，放弃删除");
            return null;
        }
        JSONObject jBody = new JSONObject();
        // If put fails, the exception is printed and the request is still sent, without c_id.
        try {
            jBody.put("c_id", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = ApiUrls.buildJsonParams(jBody);

        AppLog.debug("CommManager", "--请求url：" + url + ", params: " + params);
        return requestCore(url, params, callback);
    }

    public static JsonMapRequest fetchComments(int type, String id, boolean onlyMine, Map<String, Object> range, JSONCallBack<JSONObject> callback) {
        String url = null;
        if (type == 0) {
            url = ApiUrls.nearbyRemdCommsUrl(id);
        } else if (type == 1) {
            url = ApiUrls.nearbyCompanyCommsUrl(id);
        } else if (type == 3) {
            url = ApiUrls.destCommsUrl(id);
        } else {
            Log.d("CommManager", "评论类型不明");
            return null;
        }

        // The caller's range entries are copied into the body first, and is_my_comm is added
        // alongside them.
        JSONObject jBody = new JSONObject(range);
        try {
            jBody.put("is_my_comm", onlyMine);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = ApiUrls.buildJsonParams(jBody);

        AppLog.debug("CommManager", "--请求url：" + url + ", params: " + params);
        return requestCore(url, params, callback);
    }

    /**
     * A response without "list" yields an empty list. Each element must hold a "user" object, or
     * getJSONObject throws; the catch sits outside the loop, so parsing stops there and only the
     * items already parsed are returned.
     */
    public static List<Map<String, Object>> parseCommentList(JSONObject jsonResult) {
        List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
        try {
            JSONArray jArray = jsonResult.getJSONArray("list");
            commentList.clear();

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject comment = jArray.getJSONObject(i);
                JSONObject user = comment.getJSONObject("user");
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("c_id", ValueUtil.getString(comment, "c_id"));
                item.put("user_id", ValueUtil.getString(user, "user_id"));
                item.put("user_name", ValueUtil.getString(user, "user_name"));
                item.put("sex", ValueUtil.getString(user, "sex"));
                item.put("birthdate", ValueUtil.getString(user, "birthdate"));
                JSONObject loc = comment.optJSONObject("loc");
                // Without a "loc" object the distance stays 0. Concatenation renders the double
                // directly, so 0 becomes "0.0km" and 1.5 becomes "1.5km".
                double distance = 0;
                if (loc != null) {
                    distance = GeoUtils.calculateDistance(loc.optDouble("lat"), loc.optDouble("lng"),
                            BaseApplication.getCurrentUser().getLatitude(), BaseApplication.getCurrentUser().getLongitude());
                }
                item.put("distance", distance + "km");
                item.put("imageUrl", ImageUrls.albumUrlFromPtKey(user));
                item.put("time", ValueUtil.getString(comment, "time"));
                item.put("comment", ValueUtil.getString(comment, "comment"));
                // optString returns an empty string when the key is absent, so ref_id and ref_comm
                // are always present in the map.
                item.put("ref_id", comment.optString("ref_id"));
                item.put("ref_comm", comment.optString("ref_comm"));
                item.put("love_n", ValueUtil.getInt(comment, "love_n"));
                item.put("voted_by_me", ValueUtil.getString(comment, "voted_by_me"));
                // score is added only when the response has it, so consumers must not assume the
                // key exists.
                if (comment.has("score")) item.put("score", comment.optInt("score"));
                commentList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentList;
    }

    /**
     * Expects user_id, which must be non-null because toString is called on it, plus comment,
     * loc_n and a "loc" HashMap holding lat and lng; score and ref_id are optional. A missing
     * user_id or loc raises NullPointerException, which is not caught here. A JSONException
     * returns null instead.
     */
    public static JSONObject toCommentJson(HashMap<String, Object> storage) {

        try {
            JSONObject jBody = new JSONObject();
            jBody.put("user_id", storage.get("user_id").toString());
            jBody.put("comment", storage.get("comment"));
            if (storage.containsKey("score")) jBody.put("score", storage.get("score"));
            JSONObject locJson = new JSONObject();
            locJson.put("lat", ((HashMap) storage.get("loc")).get("lat"));
            locJson.put("lng", ((HashMap) storage.get("loc")).get("lng"));
            jBody.put("loc", locJson);
            jBody.put("loc_n", storage.get("loc_n"));
            if (storage.containsKey("ref_id")) {
                jBody.put("ref_id", storage.get("ref_id"));
            }
            return jBody;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JsonMapRequest publishComment(int type, String id, HashMap<String, Object> storage, JSONCallBack<JSONObject> callback) {
        String url = null;
        if (type == 0) {
            url = ApiUrls.nearbyRemdAddCommUrl(id);
        } else if (type == 1) {
            url = ApiUrls.nearbyCompanyAddCommUrl(id);
        } else if (type == 3) {
            url = ApiUrls.destAddCommUrl(id);
        } else {
            Log.d("CommManager", "评论类型不明，放弃发布");
            return null;
        }
        // The body comes from toCommentJson, so a publish request carries whatever keys that
        // method copied from storage.
        Map<String, Object> params = ApiUrls.buildJsonParams(toCommentJson(storage));
        AppLog.debug("CommManager", "--请求url：" + url + ", params: " + params);
        return requestCore(url, params, callback);
    }
}
