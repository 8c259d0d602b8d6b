/*
 * Geographic helpers built on AMap reverse-geocoding results and the Android intent system. They
 * estimate straight-line distance in kilometres between two coordinates, build a short or full
 * text address from a RegeocodeAddress, and ask an installed map app to show a point. A coordinate
 * of exactly 0.0 in distance and map calls is taken to mean no location.
 */
package com.tormelia.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeRoad;

import java.util.List;

public class GeoUtils {
	/**
	 * 计算两点之间距离（公里，保留两位小数）
	 */
	public static double calculateDistance(double LatitudeFrom,
			double LongitudeFrom, double LatitudeTo, double LongitudeTo) {

		// Any coordinate that is exactly 0.0 makes the distance 0.0.
		if (LatitudeFrom == 0.0 || LongitudeFrom == 0.0 || LatitudeTo == 0.0
				|| LongitudeTo == 0.0) {
			return 0.0;
		}

		double x = LongitudeTo - LongitudeFrom;
		double y = LatitudeTo - LatitudeFrom;

		// Longitude degrees are shrunk by the cosine of the mean latitude, then both offsets
		// become metres on a flat plane; one degree of latitude alone is about 111199 m, which is
		// 111.199 km before ValueUtil.round with two places.
		double lat = (LatitudeFrom + LatitudeTo) / 2.0;
		// 6.371229E06 为地球半径（米）
		double xx = x
				* 3.14159265
				* 6.371229E06
				* Math.cos(lat * 3.14159265 / 180.0)
				/ 180.0;
		double yy = 3.14159265 * y * 6.371229E06 / 180.0;

		double d = Math.hypot(xx, yy);

		return ValueUtil.round(d / 1000.0, 2);
	}

	public static String getShortAddress(RegeocodeAddress address) {

		// 行政区
		String strProv = address.getDistrict();
		String building = ValueUtil.toTrimmedString(address.getBuilding());

		String address2 = ValueUtil.toTrimmedString(address.getTownship());

		// With no building but a township, the result is district plus township; otherwise the
		// first road, if any, replaces the building as district plus road name, and without roads
		// the building value stays.
		String strTown = building;
		if (building == null && address2 != null) {
			strTown = strProv + address2;
		} else {
			List<RegeocodeRoad> roads = address.getRoads();
			if (roads != null && roads.size() > 0) {
				strTown = strProv + roads.get(0).getName();
			}
		}
		return strTown;
	}
	
	public static String getFormattedAddress(RegeocodeAddress address){
		return address.getFormatAddress();
	}
	
	
	public static void showLocationInMap(Context context, double lng, double lat, String address) {
		if (context != null && lng != 0.0 && lat != 0.0) {
			// Parameters take longitude first, but the geo URI needs latitude first. Without a map
			// app, nothing is shown.
			Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(address));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app can show the location
			}
		}
	}
}
