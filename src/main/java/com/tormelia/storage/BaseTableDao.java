package com.tormelia.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tormelia.common.BaseApplication;

/**
 * Base for per-user DAOs. All of them share the single TropicDbHelper and its writable database.
 */
public class BaseTableDao {
	private TropicDbHelper helper;
	protected SQLiteDatabase database;
	protected String userId;

	/**
	 * Opens a writable database from the shared helper.
	 */
	@Deprecated
	protected SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	/**
	 * A null username falls back to the application's current username.
	 */
	public BaseTableDao(String username) {
		helper = TropicDbHelper.getInstance();
		database = TropicDbHelper.getInstance().getWritableDatabase();
		if (username == null) {
			this.userId = BaseApplication.getInstance().getCurrentUserId();
		} else {
			this.userId = username;
		}
	}


	/** Table naming and schema hooks the per-user DAOs override. */
	protected String tableName() { return null; }
	protected String tableNameOf(String userId) { return null; }
	protected String buildTableName(String userId) { return null; }
	public void dropTable() {}
	public void createTable(String userId) {}
	public int countMessages() { return 0; }

	/**
	 * Counts the rows of a table; option 0 counts only rows with status 0.
	 */
	public int countRows(String table,int option) {
		int result = 0;
		// The table name is concatenated into the SQL text, so pass only known table names.
		StringBuilder sb =new StringBuilder("select count(1) as c from " + table);
		// Any option other than 0 counts every row, whatever its status.
		if(option == 0){
			sb.append(" where status=0");
		}
		Cursor cursor = NBSSQLiteInstrumentation.rawQuery(database,sb.toString(), null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0 )
				result = count;
		}
		cursor.close();

		Log.d("BaseDB","getTableCount sql =" + sb.toString() +",result="+result);
		return result;
	}

    /**
     * Deletes all rows of the given table.
     *
     * @param table table name
     */
    public void clearTable(String table) {

        StringBuffer sb = new StringBuffer("delete from ").append(table);

        Log.d("BaseDB", "清空表 ： "+sb);
        NBSSQLiteInstrumentation.execSQL(database,sb.toString());
    }
}
