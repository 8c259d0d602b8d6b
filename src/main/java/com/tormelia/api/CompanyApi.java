/*
 * Builds company create and delete requests and converts between company JSON and HashMaps.
 * createCompany stamps the current user's location into the caller's storage map, and
 * toCompanyJson turns that map into the request body passed to requestCore. parseCompany goes the
 * other way, flattening a server company object into a display map with formatted time, distance,
 * likers, picture URLs and a joined destination name. appendCompany adds one parsed company to a
 * list.
 */
package com.tormelia.api;

import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdApiRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyApi extends RdApiRequest {

    public static JsonMapRequest deleteCompany(String companyId, String userId,
                                               JSONCallBack<JSONObject> callback) {
        JSONObject jBody = new JSONObject();
        try {
            jBody.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.nearbyCompanyDeleteUrl(companyId);
        Map<String, Object> params = ApiUrls.buildJsonParams(jBody);

        AppLog.debug("CompanyManager", "--请求url：" + url + ", params: " + params);
        return requestCore(url, params, callback);
    }

    public static void appendCompany(JSONObject curCpy, List<Map<String, Object>> companyList) {
        // A null company is skipped silently rather than added as an empty map.
        if (curCpy != null) companyList.add(parseCompany(curCpy));
    }

    /**
     * loc, dest_loc and go_loc are optional maps. Each JSON object is added only when its map
     * exists, loc_n only with loc, and go_loc_n only with go_loc. destsList is required: iterating
     * a null list throws NullPointerException, which is not caught.
     */
    public static JSONObject toCompanyJson(HashMap<String, Object> storage) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject();
            jObj.put("user_id", storage.get("user_id"));
            jObj.put("city_id", storage.get("city_id"));
            jObj.put("city_name", storage.get("city_name"));
            jObj.put("desc", storage.get("desc"));
            jObj.put("start_time", storage.get("start_time"));
            jObj.put("end_time", storage.get("end_time"));
            jObj.put("type", storage.get("type"));
            JSONObject locJson = new JSONObject();
            Map<String, Object> loc = (HashMap<String, Object>) storage.get("loc");
            if (loc != null) {
                locJson.put("lat", loc.get("lat"));
                locJson.put("lng", loc.get("lng"));
                jObj.put("loc", locJson);
                jObj.put("loc_n", storage.get("loc_n"));
            }
            JSONObject destJson = new JSONObject();
            Map<String, Object> destLoc = (HashMap<String, Object>) storage.get("dest_loc");
            if (destLoc != null) {
                destJson.put("lat", destLoc.get("lat"));
                destJson.put("lng", destLoc.get("lng"));
                jObj.put("dest_loc", destJson);
            }
            jObj.put("dest_n", ValueUtil.toTrimmedString(storage.get("dest_n")));
            // This trimmed value replaces the raw city_name put earlier, so the body carries the
            // trimmed form.
            jObj.put("city_name", ValueUtil.toTrimmedString(storage.get("city_name")));

            List<Map<String, Object>> destsList = (List<Map<String, Object>>) storage.get("destsList");
            JSONArray dests = new JSONArray();
            for (Map<String, Object> destMap : destsList) {
                JSONObject dest = new JSONObject();
                dest.put("city_id", destMap.get("city_id"));
                dest.put("name", destMap.get("name"));

                if (destMap.containsKey("lat") && destMap.containsKey("lng")) {
                    // The casts need boxed Double values, or a ClassCastException follows. A zero
                    // in either coordinate counts as unset, so lat 31.2 with lng 0 sends the
                    // destination without a loc object.
                    double lat = (double) destMap.get("lat");
                    double lng = (double) destMap.get("lng");
                    if (lat != 0 && lng != 0) {
                        JSONObject locationObj = new JSONObject();
                        locationObj.put("lat", lat);
                        locationObj.put("lng", lng);
                        dest.put("loc", locationObj);
                    }

                }
                dests.put(dest);
            }
            jObj.put("dests", dests);
            JSONObject goLocJam = new JSONObject();
            Map<String, Object> goLoc = (HashMap<String, Object>) storage.get("go_loc");
            if (goLoc != null) {
                goLocJam.put("lat", goLoc.get("lat"));
                goLocJam.put("lng", goLoc.get("lng"));
                jObj.put("go_loc", goLocJam);
                jObj.put("go_loc_n", storage.get("go_loc_n"));
            }

        } catch (JSONException e) {
            // On a JSONException the partly built object is discarded and null is returned.
            e.printStackTrace();
            jObj = null;
        }
        return jObj;
    }

    /**
     * Mutates the caller's storage map, overwriting any loc and loc_n it held with the current
     * user's position and snippet before building the body.
     */
    public static JsonMapRequest createCompany(HashMap<String, Object> storage, JSONCallBack<JSONObject> callback) {
        User curUse = BaseApplication.getCurrentUser();
        HashMap<String, Object> locaMap = new HashMap<String, Object>();
        locaMap.put("lat", curUse.getLatitude());
        locaMap.put("lng", curUse.getLongitude());
        storage.put("loc", locaMap);
        storage.put("loc_n", curUse.getSnippet());
        String url = ApiUrls.nearbyCompanyUrl();
        Map<String, Object> params = ApiUrls.buildJsonParams(toCompanyJson(storage));

        AppLog.debug("CompanyManager", "--请求url：" + url + ", params: " + params);
        return requestCore(url, params, callback);
    }

    /**
     * The catch wraps the whole body, so on a JSONException the keys added so far are returned.
     * optString defaults mean absent text fields become empty strings.
     */
    public static Map<String, Object> parseCompany(JSONObject curCpy) {
        Map<String, Object> item = new HashMap<String, Object>();
        try {
            JSONObject user = curCpy.optJSONObject("user");
            String id = ValueUtil.toTrimmedString(curCpy.optString("_id"));
            item.put("obj_type", 1);
            item.put("id", id);
            // Without a user object, user_id, user_name, sex, imageUrl and age are absent from the
            // map rather than empty.
            if (user != null) {
                item.put("user_id", user.optString("user_id"));
                item.put("user_name", user.optString("user_name"));
                item.put("sex", user.optString("sex"));
                item.put("imageUrl", ImageUrls.albumUrlFromPtKey(user));
                item.put("age", user.optInt("age", 0));
            }
            // crt_time is parsed first and then formatted with mode "4". The result depends on
            // DateUtil handling an empty string when the field is missing.
            item.put("time", DateUtil.formatFriendly(
                    DateUtil.parseDate(curCpy.optString("crt_time")), "4"));
            item.put("desc", curCpy.optString("desc"));
            item.put("start_time", curCpy.optString("start_time"));
            item.put("end_time", curCpy.optString("end_time"));

            JSONObject destLoc = curCpy.optJSONObject("dest_loc");
            Map<String, Object> locationMap = new HashMap<>();
            locationMap.put("dest_n", curCpy.optString("dest_n"));
            double distance = 0;
            // locationMap always holds dest_n. lat, lng and the computed distance appear only when
            // dest_loc exists; otherwise distance is rendered as "0.0km".
            if (destLoc != null) {
                double lng = destLoc.optDouble("lng");
                double lat = destLoc.optDouble("lat");
                locationMap.put("lng", lng);
                locationMap.put("lat", lat);
                distance = GeoUtils.calculateDistance(lat, lng,
                        BaseApplication.getCurrentUser().getLatitude(), BaseApplication.getCurrentUser().getLongitude());
            }

            item.put("locationMap", locationMap);
            item.put("distance", distance + "km");
            // 目的地、评论数，点赞数
            item.put("dest_n", curCpy.optString("dest_n"));
            item.put("comm_n", curCpy.optInt("comm_n", 0));
            item.put("love_n", curCpy.optInt("love_n", 0));
            JSONArray loves = curCpy.optJSONArray("loves");
            List<Map<String, Object>> loveList = new ArrayList<>();
            if (loves != null && loves.length() > 0) {
                for (int i = 0; i < loves.length(); i++) {
                    // A like entry that is not an object, or that lacks "user", throws here and
                    // ends parsing of the whole company through the outer catch.
                    JSONObject love = loves.getJSONObject(i);
                    JSONObject loveuser = love.getJSONObject("user");
                    Map<String, Object> loveMap = new HashMap<String, Object>();
                    loveMap.put("user_id", loveuser.optString("user_id"));
                    loveMap.put("user_name", loveuser.optString("user_name"));
                    loveMap.put("sex", loveuser.optString("sex"));
                    loveMap.put("loveImg", ImageUrls.albumUrlFromPtKey(loveuser));
                    loveList.add(loveMap);
                }
            }
            item.put("loveList", loveList);
            item.put("visit_n", curCpy.optInt("visit_n"));
            item.put("voted_by_me", curCpy.optString("voted_by_me"));
            // 照片
            JSONArray pics = curCpy.optJSONArray("pics");
            List<String> imgBigList = new ArrayList<String>();
            List<String> imgSmallList = new ArrayList<String>();
            if (pics != null && pics.length() > 0) {
                for (int j = 0; j < pics.length(); j++) {
                    // Index 0 of the returned pair goes to the small list and index 1 to the big
                    // list, so both lists stay the same length and aligned.
                    String[] picUrls = ImageUrls.companyUrls(pics.getJSONObject(j));
                    imgSmallList.add(picUrls[0]);
                    imgBigList.add(picUrls[1]);
                }
            }
            item.put("imgBigList", imgBigList);
            item.put("imgSmallList", imgSmallList);
            item.put("go_loc_n", curCpy.optString("go_loc_n"));
            JSONObject goLoc = curCpy.optJSONObject("go_loc");
            if (goLoc != null) {
                Map<String, Object> locMap = new HashMap<String, Object>();
                locMap.put("lat", goLoc.optDouble("lat"));
                locMap.put("lng", goLoc.optDouble("lng"));
                item.put("go_loc", locMap);
            }
            String desName = "";
            JSONArray dests = curCpy.optJSONArray("dests");
            Map<String, Object> destMap = new HashMap<String, Object>();
            if (dests != null && dests.length() > 0) {
                for (int j = 0; j < dests.length(); j++) {
                    JSONObject dest = dests.getJSONObject(j);
                    // Names are joined with a trailing separator, which is trimmed off afterwards;
                    // ["A","B"] builds "A—B—", which becomes "A—B". A nameless destination still
                    // adds a separator.
                    desName = desName + dest.optString("name") + "—";
                    JSONObject destloc = dest.optJSONObject("loc");
                    if (destloc != null) {
                        Map<String, Object> locMap = new HashMap<String, Object>();
                        locMap.put("lat", destloc.optDouble("lat"));
                        locMap.put("lng", destloc.optDouble("lng"));
                        // Locations are keyed by destination name, so when two destinations share
                        // a name the later one's coordinates win.
                        destMap.put(dest.optString("name"), locMap);
                    }
                }
            }
            // Removes only the final separator character, and leaves an empty name unchanged when
            // there are no destinations.
            desName = !"".equals(desName) ? desName.substring(0, desName.length() - 1) : desName;
            item.put("dests_name", desName);
            item.put("destLocMap", destMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
