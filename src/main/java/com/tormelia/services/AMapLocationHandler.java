/*
 * Receives one location fix and turns it into coordinates, a city name and an address string. On a
 * fix it sets the is_foreign preference from the country name, then stores the result through
 * LocationAlarm.instance. It then notifies the queued SyncLocationCallbacks under
 * LocationAlarm.lock and clears the syncing flag, stamping lastSyncTime so the next sync can
 * start. Finally it unregisters itself and destroys its LocationManagerProxy, so each handler
 * serves one request.
 */
package com.tormelia.services;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.PrefsUtil;

final class AMapLocationHandler implements AMapLocationListener {

	AMapLocationHandler(Context context,
			LocationManagerProxy locationManager) {
		this.context = context;
		this.locationManager = locationManager;
	}

	/**
	 * A null fix counts as failure: ok is false and both coordinates stay null, yet the callbacks,
	 * the flag reset and the teardown below still run.
	 */
	public void onLocationChanged(AMapLocation aLocation) {
		final  Double latitude , longitude ;
		String cityName = null ;
		String address = "";
		boolean ok;
		if (aLocation != null) {
			latitude = aLocation.getLatitude();
			longitude= aLocation.getLongitude();
			AppLog.debug("LocationAlarmService" ,"----syncLocationImmediate:" 
					+"aLocation district()=" + aLocation.getDistrict() 
					+"," +"street=" + aLocation.getStreet() 
					+"," +"road=" + aLocation.getRoad()
					+"," + "country=" + aLocation.getCountry()
					);			
			//是否国内
			if ("中国".equals(aLocation.getCountry())) {
				// Any other country value, null included, reaches the else branch and sets
				// is_foreign to true.
				PrefsUtil.putBoolean2(context, "is_foreign", false);
			} else {
				PrefsUtil.putBoolean2(context, "is_foreign", true);
			}
			
            Bundle locBundle = aLocation.getExtras();
            if(locBundle != null && locBundle.getString("desc") != null){
            	String desc = locBundle.getString("desc");
            	String[] descArr = desc.split(" ");
            	AppLog.info("LocationAlarmService", "----syncLocationImmediate: locBundle.getString(desc)=" + aLocation.getExtras().getString("desc"));
            	AppLog.info("LocationAlarmService", "----syncLocationImmediate: descArr.length=" + descArr.length);
            	// The desc extra is split on single spaces and the tokens are joined with no
            	// separator. For "a b c d e f" (6 tokens), tokens 2 to 4 give "cde" and the last
            	// token is dropped. For "a b c d" (4 tokens), the second branch gives "cd". With 2
            	// tokens or fewer the whole desc is kept.
            	if (  descArr.length > 4) {
            		//取出第二个“空格”后面的字符串作为地址
            		int o = 2;
            		while( o < descArr.length - 1){
            			address = address + descArr[o];
            			o++;
            		}
            	} else if (  descArr.length > 2) {
            		//取出第2个“空格”后面到结尾的字符串作为地址
            		int o = 2;
            		while( o < descArr.length){
            			address = address + descArr[o];
            			o++;
            		}
            	}else {
            		//否则整个字符串作为地址
            		address = locBundle.getString("desc");
            	}
            }else{
            	// Without a desc extra, the address is the district followed by the street.
            	address =  aLocation.getDistrict() + aLocation.getStreet() ;
            }
			
			cityName = aLocation.getCity();			
			if (cityName != null) {
				// Strips every 市 character, so a name like "X市" is stored as "X".
				cityName = cityName.replace("市", "");
			}
			
			ok = true;
			
			AppLog.info("LocationAlarmService"  ,
				"----syncLocationImmediate:onLocationChanged:定位成功:lngLat=["+longitude+","+latitude+"], 定位方式:"+aLocation.getProvider());
			
			AppLog.debug("LocationAlarmService", "----syncLocationImmediate:onLocationChanged:定位成功:" 
				+ "city=" + cityName +", desc="+address);
			
			
		} else {
			ok = false ;
			AppLog.error("LocationAlarmService","----syncLocationImmediate:onLocationChanged:定位失败！");
			latitude = null;
			longitude = null;
		}
		
		// Saving needs a live LocationAlarm, non-null and non-zero coordinates, and a city that is
		// not the empty string; a null city still passes.
		if (LocationAlarm.instance != null && longitude != null && latitude != null
				&& longitude != 0  && latitude != 0 && !"".equals(cityName)) {			
			LocationAlarm.instance.saveLocation(longitude, latitude, cityName,address);
			LocationAlarm.instance.applyLocationChange(longitude, latitude);
		}

		// callbacksRunning makes syncLocationImmediate refuse new callbacks while the list is
		// walked. An exception from one callback is logged and the rest still run, then the list
		// is emptied.
		synchronized (LocationAlarm.lock) {
			LocationAlarm.callbacksRunning = true;
			for( SyncLocationCallback callback :  LocationAlarm.callbacks ) {
				try {
					callback.onLocation(ok, longitude, latitude, cityName, address);
				} catch (Exception e) {
					AppLog.error("LocationAlarmService", "----syncLocationImmediate:onLocationChanged:running callback error: " + e.getMessage());
				}
			}
			LocationAlarm.callbacks.clear();
			LocationAlarm.callbacksRunning = false;
		}

		synchronized (LocationAlarm.lock) {
			LocationAlarm.syncing = false;
			LocationAlarm.lastSyncTime = System.currentTimeMillis();
		}
		
		if ( locationManager != null ) {
			locationManager.removeUpdates(this); 
			locationManager.destory();
		}
		
		AppLog.info("LocationAlarmService", "----syncLocationImmediate:onLocationChanged:done");
	}

	/**
	 * Only the AMapLocation overload does any work; plain Location and provider events are
	 * ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String s) {
	}

	@Override
	public void onProviderEnabled(String s) {
	}

	@Override
	public void onStatusChanged(String s, int p, Bundle bundle) {
	}

	final Context context;
	final LocationManagerProxy locationManager;
}
