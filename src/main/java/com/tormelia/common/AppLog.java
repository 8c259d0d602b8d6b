/*
 * Static logging helpers that pass info, warn and error calls to android.util.Log and return its
 * result; debug and d write nothing.
 */
package com.tormelia.common;

import android.util.Log;

public class AppLog {

	/**
	 * Returns 0 without logging, so every d call and CrashHandler's report dump produce no output.
	 */
	public static int debug(String tag ,String message){
		return 0;
	}
	public static int d(String tag ,String message){
		return debug(tag, message);
	}
	public static int info(String tag ,String message){
			return Log.i(tag, message);
	}

	public static int info(String tag ,String message , Throwable throwable){
			return Log.i(tag, message , throwable);
	}
	public static int warn(String tag ,String message){
			return Log.w(tag, message);
	}


	public static int error(String tag ,String message){
		return Log.e(tag, message);
	}
	
	public static int error(String tag ,String message , Throwable throwable){
			return Log.e(tag, message , throwable);
	}
	
}
