/*
 * Keeps the signed-in user's profile and app state (ids, names, location, refresh times and
 * recently visited cities) in preferences through one process-wide instance. Each string or number
 * getter reads through PrefsUtil with an empty string, zero or "0" default, so a missing key does
 * not give null. Coordinates are stored as trimmed strings and parsed back to double. Visited
 * cities live both in a static in-memory list and as a JSON array string in preferences; the list
 * is loaded lazily from the string and written back in full on each addition.
 */
package com.tormelia.account;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPreference {
	
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static LoginPreference instance = null;
	private Context context;
	private LoginPreference(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot both create an instance; the first caller's context is
	 * kept for every later read and write.
	 */
	public static synchronized LoginPreference getInstance(Context context) {
		if (instance == null)
			instance = new LoginPreference(context);

		return instance;
	}
	public String getLoginName(){
		return PrefsUtil.getString2(context, "loginName", "");	
	}
	
	public void setUserId(String userId) {
		PrefsUtil.putString2(context, "userId", userId);
	}

	public String getUserId() {
		return PrefsUtil.getString2(context, "userId", "");
	}

	public void setUserName(String userName) {
		// An empty or null name is skipped, which keeps the last stored name instead of wiping it.
		if(!TextUtils.isEmpty(userName))
			PrefsUtil.putString2(context, "userName", userName);
	}	
	public String getUserName() {
		return PrefsUtil.getString2(context, "userName", "");
	}


	/**
	 * Longitude comes first in the parameters; a null snippet leaves the previously stored snippet
	 * in place.
	 */
	public void setLocation(double longDegree, double latDegree,String snippet) {
		PrefsUtil.putString2(context, "longitude",
				ValueUtil.toTrimmedString(longDegree));
		PrefsUtil.putString2(context, "latitude",
				ValueUtil.toTrimmedString(latDegree));
		if(snippet != null)	PrefsUtil.putString2(context, "snippet", snippet);
	}
	public double getLatitude() {
		String latitude;
		// Reads the value as a string; if that throws, as when the key holds a float, it falls
		// back to a float read and then to zero.
		try {
			latitude = PrefsUtil.getString2(context, "latitude", "0.0");
		} catch (Exception e) {
			try {
				float lat = PrefsUtil.getFloat2(context, "latitude", 0);
				latitude = ValueUtil.toTrimmedString(lat);
			} catch (Exception e2) {
				latitude = "0";
			}
		}
		return ValueUtil.toDouble(latitude);

	}
	/**
	 * Uses the same string-then-float fallback as getLatitude, with "0.0" as the last default.
	 */
	public double getLongitude() {
		
		String longitude; 
		try {
			longitude = PrefsUtil.getString2(context, "longitude", "0.0");
		} catch (Exception e) {
			try {
				float lon = PrefsUtil.getFloat2(context, "longitude", 0);
				longitude = ValueUtil.toTrimmedString(lon);
			} catch (Exception e2) {
				longitude = "0.0";
			}

		}
		return ValueUtil.toDouble(longitude);
	}
	
	public String getSnippet(){
		return PrefsUtil.getString2(context, "snippet", "");
	}
	public void setPtKey(String ptKey){
		PrefsUtil.putString2(context, "ptKey", ptKey);
	}
	
	public String getPtKey(){
		return PrefsUtil.getString2(context, "ptKey", "");
	}
	
	public void setSex(String sex){
		PrefsUtil.putString2(context, "sex", sex);
	}
	public String getSex(){
		return PrefsUtil.getString2(context, "sex", "");
	}
	public void setBirthdate(String birthdate){
		if(!TextUtils.isEmpty(birthdate))
		PrefsUtil.putString2(context, "birthdate", birthdate);
	}
	public String getBirthdate(){
		return PrefsUtil.getString2(context, "birthdate", "");
	}
	public String getCityId(){
		 return PrefsUtil.getString2(context, "cityId", "");
	}
	public String getCityName(){
		return PrefsUtil.getString2(context, "cityName", "");
	}
	public void setCity(String cityId,String cityName){
		PrefsUtil.putString2(context, "cityId", cityId);
		PrefsUtil.putString2(context, "cityName", cityName);
	}
	public double getPreLat(){
		return ValueUtil.toDouble(PrefsUtil.getString2(context, "pre_lat", "0"));
	}
	public double getPreLng(){
		return ValueUtil.toDouble(PrefsUtil.getString2(context, "pre_lng", "0"));
	}
	/**
	 * Takes longitude first but writes pre_lat before pre_lng.
	 */
	public void setPreLocation(double lng,double lat){
		PrefsUtil.putString2(context, "pre_lat", ValueUtil.toTrimmedString(lat));
		PrefsUtil.putString2(context, "pre_lng", ValueUtil.toTrimmedString(lng));
	}
	/**
	 * Each refresh-time getter returns 0 when its key was never set.
	 */
	public Long getRemdRefreshTime(){
		return PrefsUtil.getLong2(context, "remdRefreshTime", 0);
	}
	public void setRemdRefreshTime(long time){
		PrefsUtil.putLong2(context, "remdRefreshTime",time);
	}
	public Long getCompRefreshTime(){
		return PrefsUtil.getLong2(context, "compRefreshTime", 0);
	}
	public void setCompRefreshTime(long time){
		PrefsUtil.putLong2(context, "compRefreshTime",time);
	}
	public Long getCicleRefreshTime(){
		return PrefsUtil.getLong2(context, "cicleRefreshTime", 0);
	}
	public void setCicleRefreshTime(long time){
		PrefsUtil.putLong2(context, "cicleRefreshTime",time);
	}
	public String getImgToken(){
		return PrefsUtil.getString2(context, "imgToken", "");
	}
	public void setImgToken(String token){
	}
	public Long getDestRefreshTime(){
		return PrefsUtil.getLong2(context, "destRefreshTime", 0);
	}
	public void setDestRefreshTime(long time){
		PrefsUtil.putLong2(context, "destRefreshTime",time);
	}
	public Long getNearUserRefreshTime(){
		return PrefsUtil.getLong2(context, "nearUserRefreshTime", 0);
	}
	public void setNearUserRefreshTime(long time){
		PrefsUtil.putLong2(context, "nearUserRefreshTime",time);
	}
	/**
	 * Shared by every caller, with the newest city at index 0.
	 */
	private static final List<Map<String,String>> visitedCities = new ArrayList<>();
	
	public void addVisitedCity(String id,String name){
		// An entry with an empty id or name is ignored.
		if(TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) return;
		// Loads the stored cities into memory first, so adding to an empty cache does not
		// overwrite cities saved earlier.
		getVisitedCities();
		Map<String,String> map = new HashMap<String,String>();
		map.put("city_id", id);
		map.put("city_name",name);
		visitedCities.add(0,map);
		
		// Caps the list: with ten entries after the insert, the entry at index 9 is dropped,
		// leaving nine.
		if(visitedCities.size() > 9){
			visitedCities.remove(9);
		}
		// Starts at 1 so the new entry stays while older entries with the same city name are
		// removed.
		for(int i=1;i<visitedCities.size();i++){
			if(name.equals(visitedCities.get(i).get("city_name"))){
				visitedCities.remove(i);
			}
		}
		
		// Serializes the whole list and overwrites the stored string with it.
		JSONArray json = new JSONArray();
		try {
			for(Map<String,String> m : visitedCities){
				JSONObject obj = new JSONObject();
				obj.put("city_id", m.get("city_id"));
				obj.put("city_name",m.get("city_name"));
				json.put(obj);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		AppLog.debug("setVisitedCity", "json=="+NBSJSONArrayInstrumentation.toString(json));
		PrefsUtil.putString2(context, "visited_city", NBSJSONArrayInstrumentation.toString(json));
	}
	/**
	 * Returns the in-memory list when it has entries, otherwise parses the stored JSON into it;
	 * returns null when nothing is stored, so callers must handle null.
	 */
	public List<Map<String,String>> getVisitedCities(){
		
		if(visitedCities != null && visitedCities.size() >0  ){
			
			return visitedCities;
		}
		String jstr = PrefsUtil.getString2(context, "visited_city", "");
		AppLog.debug("getVisitedCity", "获取访问过的城市"+jstr);
	
		if(TextUtils.isEmpty(jstr)){
		
			return null;
		}
		
		try {
			JSONArray arr = NBSJSONArrayInstrumentation.init(jstr);
			
			// Array elements that are not objects are skipped, and missing fields become empty
			// strings through optString.
			for(int i=0;i<arr.length();i++){
				JSONObject obj = arr.optJSONObject(i);
				if(obj != null){
					Map<String,String> map = new HashMap<String,String>();
					map.put("city_id", obj.optString("city_id"));
					map.put("city_name",obj.optString("city_name"));
					visitedCities.add(map);
				}
				
			}
				
		} catch (JSONException e) {
			// On malformed JSON, entries parsed before the error stay in the list and are
			// returned.
			e.printStackTrace();
		}
		
		return visitedCities;
	
	}
	
/**
 * Copies user_name, birthdate and imageUrl from a server map into preferences; the image URL goes
 * through BitmapUtils.encodeImage and the result is stored as ptKey.
 */
public static void updateUserInfo(Context ctx,HashMap<String,Object> map){
		
		LoginPreference lf = LoginPreference.getInstance(ctx);
		lf.setUserName(ValueUtil.toTrimmedString(map.get("user_name")));
		lf.setBirthdate(ValueUtil.toTrimmedString(map.get("birthdate")));
		String imgurl =ValueUtil.toTrimmedString(map.get("imageUrl"));
		
		String imgkey = BitmapUtils.encodeImage(imgurl);
		AppLog.debug("LoginPreference", "updateUserInfo 我的头像ptkey="+imgkey);
		lf.setPtKey(imgkey);
		
	
		
	}
}
