/*
 * Builds and sends the app's user-related server requests and performs the post-login hand-off.
 * Every request method except syncUploadToken pairs an ApiUrls endpoint with either the common
 * parameters or a JSON body wrapped by buildJsonParams, logs both, and returns
 * RdApiRequest.requestCore with the caller's callback. saveUserInfo stores login data, then
 * continues through a location sync (LocationCallback), an upload-token fetch (SyncTokenListener
 * and TokenErrorListener), or straight to MainActivity. Helpers also flatten a user reply into a
 * map, add device fields to parameters and build share-menu rows.
 */
package com.tormelia.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.tormelia.R;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdApiRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.MainActivity;
import com.tormelia.services.LocationAlarm;
import com.tormelia.storage.dao.UserDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关操作
 */
public class UserApi extends RdApiRequest{
    /** 用户信息*/
    public static JsonMapRequest requestUserInfo(String userId,JSONCallBack<JSONObject> jsonCallBack){
        // The target user id goes into the URL built by ApiUrls; the body carries only the common
        // parameters.
        String url= ApiUrls.userInfoUrl(userId);
        Map<String,Object> params=ApiUrls.createCommonParams();
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url,params,jsonCallBack);
    }


    /**
     * The follow, unfollow, blacklist and no-chat methods below share this shape: the user id is
     * placed in the endpoint, and only common parameters are sent.
     */
    public static JsonMapRequest requestAddFellow(String userId,JSONCallBack<JSONObject> listener) {
        String url = ApiUrls.userAddFellowUrl(userId);
        Map<String,Object> params = ApiUrls.createCommonParams();
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url, params, listener);
    }

    public static JsonMapRequest requestCancelFellow(String userId,JSONCallBack<JSONObject> listener) {
        String url = ApiUrls.userCancelFellowUrl(userId);
        Map<String,Object> params = ApiUrls.createCommonParams();
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url, params, listener);
    }


    /**
     * Converts the caller's map into a JSONObject, which buildJsonParams wraps into the request
     * parameters. The report and suggestion methods below follow the same steps and differ only in
     * URL.
     */
    public static JsonMapRequest requestWithParams(Map<String, Object> params, JSONCallBack<JSONObject> jsonCallBack){
        String url = ApiUrls.userObjCommsUrl();
        JSONObject jobInfo = new JSONObject(params);
        Map<String,Object> requestParams = ApiUrls.buildJsonParams(jobInfo);
        AppLog.debug("UserManager","--请求url："+url+", params: "+requestParams);
        return RdApiRequest.requestCore(url, requestParams, jsonCallBack);
    }

    public static JsonMapRequest requestWithHashParams(HashMap<String, Object> params, JSONCallBack<JSONObject> jsonCallBack){
        String url = ApiUrls.reportUrl();
        JSONObject jobInfo = new JSONObject(params);
        Map<String,Object> requestParams = ApiUrls.buildJsonParams(jobInfo);
        AppLog.debug("UserManager","--请求url："+url+", params: "+requestParams);
        return RdApiRequest.requestCore(url, requestParams, jsonCallBack);
    }

    public static JsonMapRequest requestSuggestWithHashParams(HashMap<String, Object> params, JSONCallBack<JSONObject> jsonCallBack){
        String url = ApiUrls.suggestUrl();
        JSONObject jobInfo = new JSONObject(params);
        Map<String,Object> requestParams = ApiUrls.buildJsonParams(jobInfo);
        AppLog.debug("UserManager","--请求url："+url+", params: "+requestParams);
        return RdApiRequest.requestCore(url, requestParams, jsonCallBack);
    }




    public static JsonMapRequest requestAddBlack(String userId,JSONCallBack<JSONObject> listener) {
        String url = ApiUrls.userBlackUrl(userId);
        Map<String,Object> params = ApiUrls.createCommonParams();
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url, params, listener);
    }

    public static JsonMapRequest requestCancelBlack(String userId,JSONCallBack<JSONObject> listener) {
        String url = ApiUrls.userCancelBlackUrl(userId);
        Map<String,Object> params = ApiUrls.createCommonParams();
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url, params, listener);
    }

    /**
     * Sends isNoChat as the "is_no_chat" field of the JSON body to the no-chat setting endpoint.
     */
    public static JsonMapRequest requestNoChat(String str,boolean isNoChat,JSONCallBack<JSONObject> jsonCallBack){
        String url=ApiUrls.userSettingNoChatUrl();
        //准备请求的参数
        JSONObject jobInfo=new JSONObject();
        // If the put fails, the exception is printed and the request is still built, without the
        // field.
        try {
            jobInfo.put("is_no_chat",isNoChat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,Object> params=ApiUrls.buildJsonParams(jobInfo);
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url, params, jsonCallBack);
    }

    public static JsonMapRequest requestAddNoChat(String userId,JSONCallBack<JSONObject> listener) {
        String url = ApiUrls.userAddNoChatUrl(userId);
        Map<String,Object> params = ApiUrls.createCommonParams();
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url, params, listener);
    }

    public static JsonMapRequest requestCancelNoChat(String userId,JSONCallBack<JSONObject> listener) {
        String url = ApiUrls.userCancelNoChatUrl(userId);
        Map<String,Object> params = ApiUrls.createCommonParams();
        AppLog.debug("UserManager","--请求url："+url+", params: "+params);
        return RdApiRequest.requestCore(url, params, listener);
    }

    /**
     * 同步上传Token
     */
    public static void syncUploadToken(Activity activity, boolean openMain) {
        // Unlike the methods above, this one builds its own JsonMapRequest so it can attach
        // SyncTokenListener and TokenErrorListener instead of a JSONCallBack.
        String postDataUrl = ApiUrls.imgTokenUrl();
        JSONObject jobInfo = new JSONObject();
        try {
            // The body's "token" field is the current time in milliseconds, so each call sends a
            // different value. The catch is empty, so a failure would send the body without it.
            jobInfo.put("token", System.currentTimeMillis());
        } catch (JSONException e) {
        }
        Map<String, Object> params = ApiUrls.buildJsonParams(jobInfo);

        Request<JSONObject> myReq;
        myReq = new JsonMapRequest(postDataUrl, params, new SyncTokenListener(postDataUrl, activity, openMain), new TokenErrorListener(activity));
        // The first attempt times out after 10000 ms. There is one retry, and Volley adds timeout
        // × 1.0 for it, so the retry gets 20000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1,
                1.0f));
        // Queues the request on the application's queue; the listeners run later, after this
        // method has returned.
        BaseApplication.getInstance().addRequest(myReq);
    }

    /**
     * 登录成功的处理
     */
    public static void saveUserInfo(Context activity,JSONObject dataMap){
        BaseApplication baseApplication=BaseApplication.getInstance();
        final LoginPreference account = LoginPreference.getInstance(activity);
        // A null dataMap skips storing user data but still runs the location and token steps below
        // with whatever the account already holds.
        if (dataMap != null) {
            String userId = ValueUtil.getString(dataMap, "user_id");
            String userName = ValueUtil.getString(dataMap, "user_name");
            // A missing id or name aborts the whole login hand-off after a toast, so neither the
            // location sync nor the token sync runs.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
                ToastUtil.showToast(activity, "获取不到用户信息");
                return;
            }
            account.setUserId(userId);
            account.setUserName(userName);
            account.setSex(ValueUtil.getString(dataMap, "sex"));
            account.setBirthdate(ValueUtil.getString(dataMap, "birthdate"));
            //Token相关信息，有则保存
            String token=dataMap.optString("token");
            if(!TextUtils.isEmpty(token)){
                PrefsUtil.putString2(activity, "token", token);
            }
            // Only the first picture's "ukey" is kept as the account's pt key; later pictures are
            // ignored.
            JSONArray pictures=dataMap.optJSONArray("pics");
            if(pictures!=null&&pictures.length()>0){
                JSONObject headPic=null;
                try {
                    headPic = pictures.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                account.setPtKey(headPic.optString("ukey"));
            }
            baseApplication.applyAccountBasics(account);
        }

        //在用户账号中保存经纬度和城市
        String latitude=PrefsUtil.getString2(activity, "latitude", "");
        String longitude=PrefsUtil.getString2(activity, "longitude", "");
        if(TextUtils.isEmpty(latitude)||TextUtils.isEmpty(longitude)){
            // The fix is saved and reported through the LocationAlarm instance, so it must exist first.
            LocationAlarm.getInstance(baseApplication, baseApplication);
            LocationAlarm.syncLocationImmediate(activity, new LocationCallback(account, activity));
        }
        else {
            // Same branch as in LocationCallback. With no stored upload token,
            // syncUploadToken(..., true) fetches one and its listener opens MainActivity. With a
            // token, MainActivity starts and this activity finishes at once.
            if(TextUtils.isEmpty(PrefsUtil.getString2(activity, "imgToken", ""))){
                UserApi.syncUploadToken((Activity) activity, true);
            }
            else{
                MainActivity.start((Activity) activity);
                ((Activity) activity).finish();
            }
        }
    }

    /**
     * 快速获取用户信息
     */
    public static Map<String,Object> buildUserMap(JSONObject dataMap){
        // Expects the whole reply and reads the user fields from its "map" object; absent string
        // fields become "" through optString.
        Map<String,Object> userMap = new HashMap<String, Object>();
        JSONObject jsnUser = dataMap.optJSONObject("map");
        userMap.put("user_id", jsnUser.optString("user_id"));
        userMap.put("user_name", jsnUser.optString("user_name"));
        userMap.put("sex", jsnUser.optString("sex"));
        userMap.put("birthdate", jsnUser.optString("birthdate"));
        userMap.put("voice", jsnUser.optString("voice"));
        userMap.put("avatar", ImageUrls.albumUrlFromPtKey(jsnUser));
        userMap.put("avatar_key", jsnUser.optString("pt_key"));
        // "lat" and "lng" are added only when "log_loc" exists; a missing number inside it gives
        // NaN from optDouble.
        JSONObject jsnLog = jsnUser.optJSONObject("log_loc");
        if(jsnLog != null){
            userMap.put("lat", jsnLog.optDouble("lat"));
            userMap.put("lng", jsnLog.optDouble("lng"));
        }
        // optInt yields 0 when "relation" is missing.
        userMap.put("relation", jsnUser.optInt("relation"));

        /*保存用户记录到数据库*/
        UserDao dao = new UserDao(null);
        // Each call also saves the built map through UserDao (created with a null argument), then
        // returns the same map to the caller.
        dao.saveUser(userMap);
        return userMap;
    }

    /**
     * 写入设备信息（型号、系统、设备号、版本）
     */
    public static void putDeviceInfo(Context context,Map<String,Object> params) {
        Build bd = new Build();
        String model = bd.MODEL;
        //手机IMEI码
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        //获取android版本号
        String version = Build.VERSION.RELEASE;

        // Writes five keys into the caller's map, replacing any with the same names: model, os
        // (fixed "android"), device_id, version (the release string) and sdk (the API level as an
        // int).
        params.put("model", model);
        params.put("os", "android");
        params.put("device_id", imei);
        params.put("version", Build.VERSION.RELEASE);
        params.put("sdk", Build.VERSION.SDK_INT);
    }

    /**
     * 构造分享菜单的数据结构
     */
    public static List<Map<String, Object>> buildShareMenu(boolean isBase){
        // Each row holds a "title", an "img" drawable id and an empty "count". Titles and icons
        // are matched by index, so the two arrays in a branch must stay the same length.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        // When isBase is true there are seven rows (share, favorite, like, comment, settings,
        // drafts, my QR code); when false, only share and like.
        if(isBase){
            String[] titles = {"分享", "收藏", "赞", "评论", "设置", "草稿箱", "我的二维码"};
            int[] imgRes = {R.drawable.ic_space_remd,
                    R.drawable.ic_space_more_coll,
                    R.drawable.ic_space_more_love,
                    R.drawable.ic_space_more_comm,
                    R.drawable.ic_space_more_setting,
                    R.drawable.ic_space_more_draft,
                    R.drawable.ic_space_qrcode};

            // i indexes both arrays; with 7 titles and 7 icons it runs i = 0 to 6.
            for(int i = 0; i < titles.length; i++){
                map = new HashMap<String, Object>();
                map.put("title", titles[i]);
                map.put("img", imgRes[i]);
                map.put("count", "");
                data.add(map);
            }
        }
        else{
            String[] titles = {"分享", "赞"};
            int[] imgRes = {R.drawable.ic_space_remd,
                    R.drawable.ic_space_more_love};

            for(int i = 0; i < titles.length; i++){
                map = new HashMap<String, Object>();
                map.put("title", titles[i]);
                map.put("img", imgRes[i]);
                map.put("count", "");
                data.add(map);
            }
        }
        return data;
    }

}
