/*
 * Reports whether the device has a usable connection: an active network must exist and be
 * available, and then the Wi-Fi or the mobile network must be in the CONNECTED state.
 */
package com.tormelia.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context){
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			// Wi-Fi 或移动网络已连接时返回 true
			info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = info.getState();
			if (NetworkInfo.State.CONNECTED == wifi) {
				return true;
			} else {
				// Mobile is checked only when Wi-Fi is not connected; if neither is, the result is
				// false.
				info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobile = info.getState();
				if (NetworkInfo.State.CONNECTED == mobile) {
					return true;
				}
			}
		}
		return false;
	}

}
