/*
 * Process-wide SQLiteOpenHelper for tropic.db, created lazily and shared through getInstance until
 * release closes it. Its onCreate and onUpgrade do nothing, so tables are created by the DAOs and
 * DataMigrator rather than by the helper's version mechanism.
 */
package com.tormelia.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelia.common.BaseApplication;

public class TropicDbHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "tropic.db";

	private static final int DB_VERSION = 1;

	private static TropicDbHelper instance;

	public static synchronized TropicDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TropicDbHelper(context);
		}

		return instance;
	}

	/**
	 * After release, the next getInstance call builds a new helper and reopens the database.
	 */
	public static void release() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	public static synchronized TropicDbHelper getInstance() {
		if (instance == null) {
			Context context = BaseApplication.getInstance();
			return getInstance(context);
		} else {
			return instance;
		}
	}

	private TropicDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
