/*
 * Holds the logged-in user's profile, passes it between Android components as a Parcelable through
 * UserCreator, and exports it as JSON through toJson. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: userId, name, logName, age, sex, longitude,
 * latitude, ptKey, snippet, cityId, cityName. avatar takes part in neither the parcel nor the
 * JSON, so a user rebuilt from a parcel has a null avatar.
 */
package com.tormelia.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.image.ImageUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

	/**
	 * Android looks up this static field by name to rebuild parcelled users; UserCreator calls the
	 * package-private Parcel constructor.
	 */
	public static final Creator<User> CREATOR = new  UserCreator();

	/**
	 * 登录用户信息
	 */

	private String logName;
	private String userId;
	private String name;
	private int age;
	private String sex;
	private double longitude;
	private double latitude;
	private String ptKey;
	private String snippet;
	private String cityId;
	private String cityName;
    private String avatar;

	public User() {
	}
	/**
	 * A Parcel stores no field names, so reading out of order would shift values into the wrong
	 * fields.
	 */
	User(Parcel in) {
        this.setUserId(in.readString());
        this.setName(in.readString());
        this.setLogName(in.readString());
        this.setAge(in.readInt());
        this.setSex(in.readString());
        this.setLongitude(in.readDouble());
        this.setLatitude(in.readDouble());
        this.setPtKey(in.readString());
        this.setSnippet(in.readString());
        this.setCityId(in.readString());
        this.setCityName(in.readString());
    }


	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the raw ptKey field, not getPtKey's result, so a parcel round trip keeps the stored
	 * key unchanged.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(name);
		dest.writeString(logName);
		dest.writeInt(age);
		dest.writeString(sex);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(ptKey);
		dest.writeString(snippet);
		dest.writeString(cityId);
		dest.writeString(cityName);
	}

	/**
	 * Resets every parcelled field to null or 0; avatar keeps its value.
	 */
	public void clear() {
		this.userId = null;
		this.name = null;
		this.logName = null;
		this.age = 0;
		this.sex = null;
		this.longitude = 0;
		this.latitude = 0;
		this.ptKey = null;
		this.snippet = null;
		this.cityId = null;
		this.cityName = null;
	}

	public String toString() {
        JSONObject json = toJson();
		return json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString();
    }

	/**
	 * The location goes under a nested loc object as lng and lat, and pt_key holds getPtKey's
	 * result. Any JSONException discards the partial output and returns an empty object.
	 */
	public JSONObject toJson() {
		JSONObject obj;
		try {
		    obj = new JSONObject()
			        .put("user_id", getUserId())
			        .put("name", getName())
			        .put("log_name", getLogName())
					.put("city_id", getCityId())
					.put("city_name", getCityName())
					.put("age", getAge())
					.put("sex", getSex())
					.put("pt_key", getPtKey())
					.put("loc", new JSONObject()
							.put("lng", getLongitude())
							.put("lat", getLatitude())
					)
					.put("snippet", getSnippet());
		} catch (JSONException e) {
			e.printStackTrace();
			obj = new JSONObject();
		}
		return obj;
	}

	public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
    /**
     * Returns the key passed through ImageUrls.albumUrl, not the stored value; toJson and
     * putAuthor both use this form.
     */
    public String getPtKey() {
        return ImageUrls.albumUrl(ptKey);
    }

    /** Puts this user into a post as its author (id, name, sex, age, avatar), as a list shows a post it has just sent. */
    public void putAuthor(java.util.Map<String, Object> post) {
        post.put("user_id", getUserId());
        post.put("user_name", getName());
        post.put("sex", getSex());
        post.put("age", getAge());
        // imageUrl carries getPtKey's result rather than the avatar field.
        post.put("imageUrl", getPtKey());
    }

    public void setPtKey(String ptKey) {
        this.ptKey = ptKey;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String username) {
        this.userId = username;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
