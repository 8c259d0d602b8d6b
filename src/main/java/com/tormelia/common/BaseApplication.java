/*
 * Holds app-wide state: one shared User filled from LoginPreference, a lazily created Volley
 * queue, and the activities to finish on logout. onCreate sets the static instance, loads the
 * account if it has not been read yet, then installs CrashHandler. Logout finishes the tracked
 * activities and stops the message service. resetUserData also wipes the cache and preferences,
 * keeping only the phone and version keys, before logging out with clear.
 */
package com.tormelia.common;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.services.ListenMessageService;
import com.tormelia.services.LocationAlarm;
import com.tormelia.storage.User;
import com.tormelia.storage.cache.CacheManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 应用全局实例
 */
public class BaseApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static BaseApplication instance;
    /**
     * Never reassigned, only filled or cleared, so every holder of getCurrentUser sees later
     * account changes.
     */
    private static final User user = new User(); //当前登录用户的信息

    /**
     * Null means the preference has not been read yet; isLogged and onCreate load it on first use.
     */
    private Boolean userLogged = null;
    private RequestQueue requestQueue;
    /**
     * Activities finished by logout. Each one leaves the list when it is destroyed.
     */
    private List<Activity> activities = new LinkedList<>();

    public static BaseApplication getInstance(){
        return instance;
    }

    public static User getCurrentUser(){
        return user;
    }

    /**
     * 从Preference加载用户登录的信息 sp
     */
    public void loadAccount(){
        LoginPreference preference = LoginPreference.getInstance(this);
        // The account counts as logged in only when both user id and user name are non-empty.
        // Otherwise user keeps whatever fields it already had.
        if(preference != null && !TextUtils.isEmpty(preference.getUserId()) && !TextUtils.isEmpty(preference.getUserName())){
            //用户已登录
            applyAccountBasics(preference);
            applyAccountDetails(preference);
            userLogged = true;
        }else {
            userLogged = false;
        }
    }

    /**
     * Copies identity fields from the preference into the shared user and marks the account logged
     * in, so callers can apply a fresh login without going through loadAccount.
     */
    public void applyAccountBasics(LoginPreference preference) {
        user.setUserId(preference.getUserId());
        user.setName(preference.getUserName());
        user.setSex(preference.getSex());
        user.setAge(DateUtil.getAge(preference.getBirthdate()));
        user.setAvatar(preference.getBirthdate());
        user.setLogName(preference.getLoginName());
        user.setName(preference.getUserName());
        user.setPtKey(preference.getPtKey());

        userLogged = true;

    }
    public void applyAccountDetails(LoginPreference preference) {
        user.setCityName(preference.getCityName());
        user.setCityId(preference.getCityId());

        user.setLatitude(preference.getLatitude());
        user.setLongitude(preference.getLongitude());
        user.setSnippet(preference.getSnippet());
    }

    /**
     * loadAccount always sets userLogged to true or false, so the unboxing here never meets null.
     */
    public boolean isLogged() {
        if(userLogged == null){
            loadAccount();
        }
        return userLogged;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reached later through getInstance, such as CrashHandler's crash
        // upload, finds the application.
        instance = this;

        //当userLogged未初始化，从preference读取用户信息
        if(userLogged == null){
            Log.i("BaseApplication", "---- baseApplication create and isUserLogged is null");

            loadAccount();
        }

        CrashHandler.getInstance().init(getApplicationContext());
    }

    public String getCurrentUserId(){
        return user.getUserId();


    }

    public String getName(){
        return user.getName();
    }

    public double getLatitude(){
        return user.getLongitude();
    }

    public double getLongitude(){
        return user.getLatitude();
    }

    public String getSnippet(){
        return user.getSnippet();
    }

    public String getPtKey(){
        return user.getPtKey();
    }

    public String getAvatar(){
        return user.getAvatar();
    }

    public String getAddress(){
        return user.getCityName();
    }

    public String getCityName(){
        return user.getCityName();
    }

    /** 当前定位所在的城市 */
    public String getLocationCityName(){
        return user.getCityName();
    }

    /** 停止定位: drops the pending location request and its callbacks */
    public void stopLocation(){
        LocationAlarm.getInstance(this, this).reset();
    }

    public void registerActivity(Activity activity){
        activities.add(activity);
    }

    public void unregisterActivity(Activity activity){
        activities.remove(activity);
    }

    /**
     * With clear true, the shared user is emptied, userLogged becomes false and location stops.
     * With false, the account stays and only the activities and the message service are shut down.
     */
    public void logout(boolean clear){
        if(clear){
            user.clear();
            userLogged = false;
            stopLocation();
        }

        // Any exception from finishing, clearing or forceStop is printed and skips the remaining
        // steps.
        try {
            for (Activity activity : activities) {
                if(activity != null){
                    activity.finish();
                }
            }
            // The list is cleared after the loop, not inside it, because removing from a
            // LinkedList while iterating it with for-each throws ConcurrentModificationException.
            activities.clear();
            ListenMessageService.forceStop(this);
        }catch (Exception e){
            e.printStackTrace();;
        }
    }

    /**
     * Keeps the saved account (logout false), so its preferences stay for the next loadAccount,
     * then ends the JVM with status 0.
     */
    public void exitApp(){
        logout(false);
        System.exit(0);
    }

    /**
     * 清除临时数据
     */
    public void resetUserData(){
        // When peekInstance gives null, no cache is deleted. The cast makes the null argument
        // resolve to the delete(File) overload.
        CacheManager cacheManager = CacheManager.peekInstance();
        if(cacheManager != null){
            cacheManager.delete((File) null);
        }
        // phone and version are read before clear2 and written back after it, so those two keys
        // are the only entries of this store that survive the reset.
        String phone = PrefsUtil.getString2(this, "phone", "");
        String version = PrefsUtil.getString2(this, "version", "");
        PrefsUtil.clear2(this);
        PrefsUtil.putString2(this, "version", version);
        PrefsUtil.putString2(this, "phone", phone);
        logout(true);
    }

    /***************************************
     *  volley相关
     ****************************************/

    /**
     * Returns an instance of the RequestQueue. The RequestQueue will be lazy
     * initialized if it's null.
     */
    public RequestQueue getRequestQueue() {
        // Created on first call and reused, so every request from addRequest shares this queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Adds the specifed request to the global queue, if tag is specified then
     * it is used else Default TAG is used.
     */
    public <T> void addRequest(Request<T> req, String tag) {
        if(req != null){
            // Volley's DefaultRetryPolicy here allows one retry with backoff 2. The first attempt
            // waits 500000 ms and the retry waits 500000 + 500000 × 2 = 1500000 ms.
            req.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 2f));//设置超时时间 ，重连次数和超时乘数
            // Requests without a tag get "BaseApplication", so RequestQueue.cancelAll with that
            // tag cancels them together.
            req.setTag(TextUtils.isEmpty(tag) ? "BaseApplication" : tag);
            VolleyLog.d("Adding request to queue: %s", req.getUrl());
            getRequestQueue().add(req);
        }
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     */
    public <T> void addRequest(Request<T> req) {
        // set the default tag if tag is empty
        req.setTag("BaseApplication");
        // Unlike the two-argument overload, this one has no null check, so req must be non-null.
        // It always gets the default tag and the same retry policy.
        req.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 2f));//设置超时时间 ，重连次数和超时乘数
        getRequestQueue().add(req);
    }

}
