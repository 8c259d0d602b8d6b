/*
 * Keeps per-account user profiles in a SQLite table named user_ plus the account id, looked up by
 * user_id. saveUser counts matching rows, then either updates them or inserts one, and LoveDao
 * calls it to store message senders before joining against this table. readUser turns a cursor row
 * into the map shape shared by getUser and listBlacklisted. The black column is written by
 * updateBlack and read by getBlack and listBlacklisted; relation is written by saveUser and
 * updateRelation.
 */
package com.tormelia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.BaseTableDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao extends BaseTableDao {

    public UserDao(String userId) {
        super(userId);
    }

    @Override
    protected String tableName() {
        return tableNameOf(userId);
    }

    @Override
    protected String tableNameOf(String userId) {
        return "user_" + userId;
    }

    /**
     * 获取
     */
    public Map<String,Object> getUser(String user_id){
        // Returns null when user_id is null or no row matches; if several rows match, only the
        // first is read.
        Map<String,Object> map = null;
        if(user_id != null) {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * from ").append(tableName()).append(" c WHERE c.user_id=?");
            // Uses getDatabase() in a local that shadows the database field for this method.
            SQLiteDatabase database = getDatabase();
            String query = sql.toString();
            String[] args = new String[]{user_id};
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.rawQuery(query, args);
            } else {
                cursor = NBSSQLiteInstrumentation.rawQuery(database, query, args);
            }
            if (cursor.moveToNext()) {
                map = readUser(cursor);
            }
            cursor.close();
        }
        return map;
    }

    /**
     * Needs a cursor positioned on a row that has every listed column, as SELECT * from this table
     * provides. black is not copied into the map, and avatar is passed through ImageUrls.albumUrl.
     */
    private Map<String, Object> readUser(Cursor cursor) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
        map.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
        map.put("sex", cursor.getString(cursor.getColumnIndex("sex")));
        map.put("birthdate", cursor.getString(cursor.getColumnIndex("birthdate")));
        map.put("voice", cursor.getString(cursor.getColumnIndex("voice")));
        map.put("avatar", ImageUrls.albumUrl(cursor.getString(cursor.getColumnIndex("avatar"))));
        map.put("relation", cursor.getString(cursor.getColumnIndex("relation")));
        map.put("lat", cursor.getString(cursor.getColumnIndex("lat")));
        map.put("lng", cursor.getString(cursor.getColumnIndex("lng")));
        return map;
    }

    /**
     * 创建初始化表
     */
    public void createTable(String userId){
        // Builds the name from the argument, so any account's table can be created; unlike
        // LoveDao, no index is created here.
        String tb = tableNameOf(userId);

        String createSql = new StringBuilder()
            .append("CREATE table IF NOT EXISTS "+tb +" (")
            .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("user_id TEXT,")
            .append("user_name TEXT,")
            .append("sex TEXT,")
            .append("birthdate TEXT,")
            .append("voice TEXT,")
            .append("avatar TEXT,")
            .append("relation SMALLINT,")
            .append("lat number null,")
            .append("lng number null,")
            .append("black number default 0 ")
            .append(")")
            .toString();
        // black defaults to 0, so rows inserted by saveUser, which never sets it, start at 0.
        if (!(database instanceof SQLiteDatabase)) {
            database.execSQL(createSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(database, createSql);
        }
        Log.i("UserDao","----sqlite:" + tb +":初始化!");
    }

    /**
     * 删除表
     */
    public void dropTable(){
        String tb = tableName();
        // 删除表
        String dropTableSql = "DROP table IF EXISTS " + tb;
        if (!(database instanceof SQLiteDatabase)) {
            database.execSQL(dropTableSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(database, dropTableSql);
        }
        // 删除索引
        String dropIndexSql = "DROP INDEX IF EXISTS "+ tb +"_idx;";
        // createTable makes no index for this table; IF EXISTS lets the statement run without
        // error.
        if (!(database instanceof SQLiteDatabase)) {
            database.execSQL(dropIndexSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(database, dropIndexSql);
        }
        Log.i("UserDao","----commTb:" + tb +":删除库");
    }

    /**
     * Returns without writing when user_id is null or empty after trimming. Otherwise it updates
     * every row with that user_id, or inserts one if none exist. All fields in cv are overwritten
     * on update, so a key missing from the map is written as whatever ValueUtil returns for null,
     * while black is never touched.
     */
    public void saveUser(Map<String,Object> map){
        String user_id = ValueUtil.toTrimmedString(map.get("user_id"));
        if(user_id==null||"".equals(user_id)){
            return;
        }
        String tb = tableName();

        StringBuilder sql = new StringBuilder();

        sql.append("select count(*) from ").append(tb);
        sql.append(" where ").append("user_id").append("=?");
        String countSql = sql.toString();
        String[] countArgs = new String[]{user_id};
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(countSql, countArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(database, countSql, countArgs);
        }
        int exists=0;
        if(cursor.moveToNext()){
            exists = cursor.getInt(0);
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("user_id",user_id);
        cv.put("user_name",ValueUtil.toTrimmedString(map.get("user_name")));
        cv.put("sex",ValueUtil.toTrimmedString(map.get("sex")));
        cv.put("birthdate",ValueUtil.toTrimmedString(map.get("birthdate")));
        cv.put("voice",ValueUtil.toTrimmedString(map.get("voice")));
        // avatar comes from the avatar_key entry. relation is stored as a trimmed string, although
        // the column is declared SMALLINT.
        cv.put("avatar",ValueUtil.toTrimmedString(map.get("avatar_key")));
        cv.put("relation",ValueUtil.toTrimmedString(map.get("relation")));
        cv.put("lat",ValueUtil.toDouble(map.get("lat")));
        cv.put("lng",ValueUtil.toDouble(map.get("lng")));

        // exists is a row count; the 0 left by an empty cursor takes the insert path.
        if(exists>0) {
            Log.i("UserDao","----sqlite:" + tb +":更新 map="+ map);
            String[] whereArgs = new String[]{user_id};
            if (!(database instanceof SQLiteDatabase)) {
                database.update(tb,cv,"user_id = ? ",whereArgs);
            } else {
                NBSSQLiteInstrumentation.update(database,tb,cv,"user_id = ? ",whereArgs);
            }
        }else{
            Log.i("UserDao","----sqlite:" + tb +":插入 map="+ map);
            if (!(database instanceof SQLiteDatabase)) {
                database.insert(tb,null,cv);
            } else {
                NBSSQLiteInstrumentation.insert(database,tb,null,cv);
            }
        }
    }

    /**
     * Sets relation on every row with this user_id; if no row exists, none is created.
     */
    public void updateRelation(String user_id,int relation){
        String tb = tableName();
        ContentValues cv = new ContentValues();
        cv.put("relation", relation);
        String[] whereArgs = new String[]{user_id};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(tb,cv,"user_id=? ",whereArgs);
        } else {
            NBSSQLiteInstrumentation.update(database,tb,cv,"user_id=? ",whereArgs);
        }
        Log.i("UserDao", "----sqlite:" + tb + ":更新user_id=" + user_id + "[" + cv.valueSet() + "]");
    }

    /**
     * Writes status into black on matching rows only. listBlacklisted selects rows where black is
     * 2, and getBlack reads the value back.
     */
    public void updateBlack(String user_id,int status){
        String tb = tableName();
        ContentValues cv = new ContentValues();
        cv.put("black", status);
        String[] whereArgs = new String[]{user_id};
        if (!(database instanceof SQLiteDatabase)) {
            database.update(tb,cv,"user_id=? ",whereArgs);
        } else {
            NBSSQLiteInstrumentation.update(database,tb,cv,"user_id=? ",whereArgs);
        }
        Log.i("UserDao", "----sqlite:" + tb + ":更新user_id=" + user_id + "[" + cv.valueSet() + "]");
    }

    /**
     * Returns 0 when no row matches, the same as the column default, so an unknown user and one
     * never marked look the same. If several rows match, the first is used.
     */
    public int getBlack(String user_id){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT black").append(" from ").append(tableName()).append(" c WHERE c.user_id=?");
        SQLiteDatabase database = getDatabase();
        String query = sql.toString();
        String[] args = new String[]{user_id};
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(query, args);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(database, query, args);
        }
        int black = 0;
        if(cursor.moveToNext()){
            black = cursor.getInt(0);
        }
        cursor.close();
        return black;
    }

    /**
     * Returns every row whose black equals 2, in no specified order, with each row shaped by
     * readUser.
     */
    public List<Map<String, Object>> listBlacklisted() {
        String tb = tableName();

        StringBuffer sb = new StringBuffer("SELECT * FROM  ");
        sb.append(tb);
        sb.append(" where ").append("black").append("=").append(2);

        // Reads the database field directly, unlike getUser and getBlack, which call
        // getDatabase().
        SQLiteDatabase db = this.database;
        String query = sb.toString();
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(query, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(db, query, null);
        }

        List<Map<String, Object>> list =  new ArrayList<Map<String, Object>>();
        while (cursor.moveToNext()){
            Map<String, Object> map = readUser(cursor);
            list.add(map);
        }
        cursor.close();
        return list;
    }
}
