/*
 * Keeps the device location in step with the account and the server. syncLocation skips the work
 * if a sync began or ended within the last five minutes; otherwise it calls syncLocationImmediate.
 * That method either starts one location request or adds a callback to the request in flight. The
 * static flags, lastSyncTime and the callback list are shared with AMapLocationHandler, which
 * delivers results through saveLocation and applyLocationChange and then clears the flags.
 */
package com.tormelia.services;

import android.content.Context;

import com.amap.api.location.LocationManagerProxy;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdAccountApiRequest;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.storage.cache.BaseCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时更新位置信息 
 *
 */
public class LocationAlarm   {

	private BaseApplication application;
	private Context context;
	private LoginPreference accountInfo = null;	
	
	//同步位置的静态成员变量
	static  byte[] lock = new byte[0];
	/**
	 * True from the start of a location request until the handler has finished its callbacks.
	 */
	static boolean syncing = false;
	static boolean callbacksRunning = false;
	static long lastSyncTime = 0;
	static final List<SyncLocationCallback> callbacks = new ArrayList<SyncLocationCallback>();

	static LocationAlarm instance = null;
	
	/**
	 * 定位间隔10分钟
	 */
	private final int maxIntervalMs = 1000 * 60 * 10;
	

	/**
	 * 最后定位时间
	 */
	private long lastLocationTime = 0;

	/**
	 * 最低定位间隔不能短于5分钟
	 */
	private final int minIntervalMs = 1000 * 60 * 5;
	
	private LocationAlarm(){
		
	}
	
	/**
	 * Builds a new singleton only when none exists or it has no context; otherwise it returns the
	 * existing instance and ignores the arguments.
	 */
	public static LocationAlarm getInstance(Context context,BaseApplication application){

		if (!isInstanceReady() ){
			instance = new LocationAlarm();
			instance.context = context;
			instance.application = application;
			instance.accountInfo = LoginPreference.getInstance(context);
		}
		return instance; 
	}
	
	/**
	 * Drops the singleton and every queued callback and zeroes lastSyncTime, so the next
	 * getInstance builds a fresh instance and the next syncLocation is not throttled.
	 */
	public  void reset(){
		synchronized (lock) {
			LocationAlarm.callbacks.clear();
		}			 
		LocationAlarm.syncing = false;
		LocationAlarm.callbacksRunning = false;
		LocationAlarm.lastSyncTime = 0;
		instance = null;
	}
	
	/**
	 * 同步客户端定位
	 */
	public void syncLocation() {
		if ( isSyncRecent() ) {
			return;
		}
		
		AppLog.debug("LocationAlarmService",  "----syncLocation:begin:" );

		SyncLocationCallback callback =  new EmptySyncCallback(this);
		
		if ( !syncLocationImmediate(context, callback) ) {
		}
	}
	
	/**
	 * 向服务器更新当前定位
	 */
	private void updateLocTime(String userName, Double lng,Double lat){
		AppLog.debug("LocationAlarmService", "updateLocTime:" + userName + ","+lng);
		// A null or empty user id sends nothing.
		if (userName == null || "".equals(userName)){
			return;
		}
		JsonMapRequest request = RdAccountApiRequest.updateLocTime(userName, lng,lat,
				 new  LocationLoginCallback (this,userName));
		application.addRequest(request);	
	}
	
	/**
	 * A change is accepted only if more than minIntervalMs (300000 ms) has passed since the last
	 * accepted one. An accepted change is stored as the previous location, clears the cached marks
	 * and is reported to the server. lastLocationTime starts at 0, so the first change passes.
	 */
	void applyLocationChange(double lng, double lat){
		AppLog.debug("LocationAlarmService", "changeLocStatus");
 
		LoginPreference infoProv = this.accountInfo; 
		if (infoProv != null) {
			double preLat = infoProv.getPreLat();
			double preLng = infoProv.getPreLng();
			 
			GeoUtils.calculateDistance(lat, lng, preLat, preLng);
			long span = System.currentTimeMillis() - lastLocationTime ;
			 
			AppLog.debug("LocationAlarmService", "changeLocStatus span=" + span );
			 
			if (span > minIntervalMs){
				infoProv.setPreLocation( lng, lat);
				new BaseCache(this.context).clearMarks();
				lastLocationTime = System.currentTimeMillis();
				 
				updateLocTime(infoProv.getUserId(), lng, lat);
			}
		}
	}

	final void saveLocation(Double  longitude , Double latitude  , String city, String desc) {
		LoginPreference accountInfo = this.accountInfo;
		accountInfo.setLocation(longitude, latitude, desc);
		accountInfo.setCity(null, city);
		application.applyAccountDetails(accountInfo);
	}
	
	private static boolean isInstanceReady(){
		return ( LocationAlarm.instance !=  null && LocationAlarm.instance.context != null ); 
	}
	
	private static boolean isSyncRecent(){
		// Five minutes is 300000 ms; with lastSyncTime at 0, the first check is false.
		return ( System.currentTimeMillis() - lastSyncTime ) <= (1000 * 60 * 5) ;
	}
	
	
	/**
	 * 更新定位信息 
	 * 供工具类或者服务类调用,保证异步定位不会在同时发生两次及以上的定位.
	 * */
	public static boolean syncLocationImmediate(Context context , SyncLocationCallback callback ) {		
		final boolean startsync ;
		// While a request is in flight, a callback can join it unless the callback list is being
		// run; in that case false is returned and the caller must retry later.
		if ( LocationAlarm.syncing  ) {
			AppLog.debug("LocationAlarmService", "----syncLocationImmediate is running: ");
			if (!LocationAlarm.callbacksRunning){
				if (callback != null) {
					synchronized (lock) {
						callbacks.add(callback);
					}
				}
				AppLog.debug("LocationAlarmService", "----syncLocationImmediate add your callback to curr callbackList.");
				startsync = true;
			} else {
				AppLog.debug("LocationAlarmService", "----syncLocationImmediate is running the callbackList, you should try later!");
				startsync = false;
			}
		} else {
			startsync = true;
			if (callback != null) {
				synchronized (lock) {
					callbacks.add(callback);
				}
			}
			AppLog.debug("LocationAlarmService", "----syncLocationImmediate not running, begin sync location:");
			
			// 手动定位
			synchronized (lock) {
				// Both fields are set before the request is made.
				syncing = true;
				lastSyncTime = System.currentTimeMillis();
			}
			final LocationManagerProxy aMapLocationManager;
	        aMapLocationManager = LocationManagerProxy.getInstance(context);  
	        // The handler gets the proxy so it can unregister and destroy it after its single
	        // result.
	        aMapLocationManager.requestLocationData("lbs", -1, 1000, new AMapLocationHandler(context, aMapLocationManager));
			
		}
		return startsync;
	}
	
	
}
