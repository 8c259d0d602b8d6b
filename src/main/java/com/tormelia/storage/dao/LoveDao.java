/*
 * Stores per-account records in a SQLite table named love_ plus the account id, and joins them
 * with the matching UserDao table when reading. saveLove inserts a row once per (user_id, obj_id)
 * pair and passes any embedded send_user map to UserDao.saveUser, so the join in listLoves can
 * find the sender later. listLoves pages through rows with obj_type 0 in descending time order,
 * then sets status to 1 on the rows it returned. getUnreadInfo and getUnreadCount report a count
 * from countRows. Each statement goes through NBSSQLiteInstrumentation when the handle is an
 * SQLiteDatabase and straight to the handle otherwise.
 */
package com.tormelia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.BaseTableDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoveDao extends BaseTableDao {

    /**
     * Bound to the same account id as this DAO, so saveLove writes senders into, and listLoves
     * joins against, user_ plus that same id.
     */
    private UserDao userDao;
    public LoveDao(String userId) {
        super(userId);
        userDao = new UserDao(userId);
    }

    /**
     * Derived from the userId held by the base class; tableNameOf is kept separate so createTable
     * can target an id passed in.
     */
    @Override
    protected String tableName() {
        return tableNameOf(userId);
    }

    @Override
    protected String tableNameOf(String userId) {
        return "love_" + userId;
    }

    /**
     * 创建初始化表
     */
    public void createTable(String userId){
        // Uses the argument, not the instance's userId, so this can create the table for any
        // account id; the id becomes part of both the table and index names.
        String commTb = tableNameOf(userId);
        String createSql = new StringBuilder()
                .append("CREATE table IF NOT EXISTS "+commTb +" (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("user_id TEXT,")
                .append("time NUMBER,")
                .append("distance NUMBER,")
                .append("obj_type SMALLINT,")
                .append("obj_id TEXT,")
                .append("img TEXT,")
                .append("obj_content TEXT,")
                .append("status SMALLINT")
                .append(")")
                .toString();
        // Both branches run the same SQL. The SQLiteDatabase case goes through
        // NBSSQLiteInstrumentation, and any other handle gets the call directly. The same split
        // repeats for every statement in this class.
        if (!(database instanceof SQLiteDatabase)) {
            database.execSQL(createSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(database, createSql);
        }
        // 创建索引
        String indexSql = "CREATE INDEX IF NOT EXISTS "+ commTb +"_idx ON "+ commTb +" (user_id ASC, time DESC);";
        // Composite index on (user_id, time DESC) covers saveLove's user_id lookup and listLoves'
        // join on user_id with its descending time order.
        if (!(database instanceof SQLiteDatabase)) {
            database.execSQL(indexSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(database, indexSql);
        }
        Log.i("LoveDao","----sqlite:" + commTb +":初始化!");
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
        // The index is dropped in its own statement after the table; IF EXISTS lets both
        // statements run again without error.
        if (!(database instanceof SQLiteDatabase)) {
            database.execSQL(dropIndexSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(database, dropIndexSql);
        }
        Log.i("LoveDao","----commTb:" + tb +":删除库");
    }


    /**
     * Inserts one row keyed by the map's user_id and obj_id unless such a row already exists. An
     * existing row is left untouched, so a later call with a new time or status changes nothing.
     * Reads keys user_id, obj_id, time, distance, obj_type, obj_key, obj_content, status and,
     * optionally, send_user.
     */
    public void saveLove(Map<String,Object> map){
        String tb = tableName();

        String selfUserId = ValueUtil.toTrimmedString(map.get("user_id"));
        String objId = ValueUtil.toTrimmedString(map.get("obj_id"));

        StringBuilder sql = new StringBuilder();

        // The count is used only as an existence test; the ids are bound as ? arguments.
        sql.append("select count(*) from ").append(tb);
        sql.append(" where user_id=?");
        sql.append(" and obj_id=?");
        String countSql = sql.toString();
        String[] countArgs = new String[]{selfUserId,objId};
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(countSql, countArgs);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(database, countSql, countArgs);
        }
        // Stays 0 if the cursor yields no row, which is treated as not stored yet.
        int exists=0;
        if(cursor.moveToNext()){
            exists = cursor.getInt(0);
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("user_id",selfUserId);
        cv.put("time",ValueUtil.toLong(map.get("time")));
        cv.put("distance",ValueUtil.toDouble(map.get("distance")));
        cv.put("obj_type",ValueUtil.toTrimmedString(map.get("obj_type")));
        cv.put("obj_id",objId);
        // The img column is filled from the obj_key entry, not from an img entry.
        cv.put("img",ValueUtil.toTrimmedString(map.get("obj_key")));
        cv.put("obj_content",ValueUtil.toTrimmedString(map.get("obj_content")));
        cv.put("status",ValueUtil.toInteger(map.get("status")));

        // Insert-only: when a matching row exists, nothing is written to this table.
        if(exists<=0) {
            Log.i("LoveDao","----sqlite:插入" + tb + "  map="+ map);
            if (!(database instanceof SQLiteDatabase)) {
                database.insert(tb, "obj_content", cv);
            } else {
                NBSSQLiteInstrumentation.insert(database, tb, "obj_content", cv);
            }
        }
        // The sender is saved even when the love row already existed, so user details are
        // rewritten on every call. The unchecked cast requires send_user to be a Map when it is
        // present.
        Map<String, Object> sendUser = (Map<String, Object>) map.get("send_user");
        if (sendUser != null) {
            userDao.saveUser(sendUser);
        }
    }

    /**
     * 读取后,置为已读
     */
    public List<Map<String,Object>> listLoves(int limit,int offset){
        // Returns up to limit joined rows and, as a side effect, marks the returned rows as read
        // by setting status to 1.
        List<Map<String, Object>> list = new ArrayList<>();
        String tb = tableName();
        String deleteSql = "delete from " + tb + " where img like 'http://%' ";
        if (!(database instanceof SQLiteDatabase)) {
            database.execSQL(deleteSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(database, deleteSql);
        }

        String userTable = userDao.tableName();

        // 反查用户表
        StringBuilder loveSql = new StringBuilder();
        // c.* and u.* both contain _id and user_id, so the love row's _id is also exposed as
        // love_id for the update below; the join condition makes user_id equal on both sides.
        loveSql.append("select c.*,u.*,c._id as ").append("love_id").append(" from ").append(tb).append(" c, ").append(userTable).append(" u");
        // Inner join: a row whose user_id has no entry in the user table is neither returned nor
        // marked read.
        loveSql.append(" where c.user_id = u.user_id").append(" and c.user_id is not null");
        loveSql.append(" and c.").append("obj_type").append(" = ").append(0);

        loveSql.append(" order by c.time desc");
        // offset is a page index, not a row count: limit 20 with offset 2 gives "limit 20 offset
        // 40", skipping 40 rows.
        loveSql.append(" limit " + limit + " offset " + (offset * limit));
        String loveQuery = loveSql.toString();
        Cursor loveCursor;
        if (!(database instanceof SQLiteDatabase)) {
            loveCursor = database.rawQuery(loveQuery, null);
        } else {
            loveCursor = NBSSQLiteInstrumentation.rawQuery(database, loveQuery, null);
        }

        // Collects love_id values as a comma list, e.g. "5,9,12," after three rows. The trailing
        // comma is cut before the IN clause is built.
        String loveIds = "";
        while (loveCursor.moveToNext()) {
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("user_id", loveCursor.getString(loveCursor.getColumnIndex("user_id")));
            map.put("time", loveCursor.getLong(loveCursor.getColumnIndex("time")));
            // distance was stored as a double but is read back as a string.
            map.put("distance", loveCursor.getString(loveCursor.getColumnIndex("distance")));
            int objType = loveCursor.getInt(loveCursor.getColumnIndex("obj_type"));
            map.put("obj_type", objType);
            map.put("obj_id", loveCursor.getString(loveCursor.getColumnIndex("obj_id")));
            // ImageUrls.putImg decides from objType how the stored img value is placed into the
            // map.
            ImageUrls.putImg(objType,map,loveCursor.getString(loveCursor.getColumnIndex("img")));

            // 用户
            map.put("user_name", loveCursor.getString(loveCursor.getColumnIndex("user_name")));
            map.put("sex", loveCursor.getString(loveCursor.getColumnIndex("sex")));
            map.put("birthdate", loveCursor.getString(loveCursor.getColumnIndex("birthdate")));
            map.put("voice", loveCursor.getString(loveCursor.getColumnIndex("voice")));
            // The stored avatar value is passed through ImageUrls.albumUrl before it is returned.
            map.put("avatar", ImageUrls.albumUrl(loveCursor.getString(loveCursor.getColumnIndex("avatar"))));
            list.add(map);
            loveIds += (loveCursor.getString(loveCursor.getColumnIndex("love_id")) + ",");
        }
        AppLog.debug("LoveDao","getLoves sql ===" + loveSql);
        AppLog.debug("LoveDao","getLoves list.size ===" + list.size());

        //这些已经读的更新状态
        if(loveIds.length() > 0){
            // Reached only when at least one row was read, so an empty page issues no UPDATE with
            // an empty IN list.
            loveIds = loveIds.substring(0,loveIds.length() - 1);
            StringBuilder sql = new StringBuilder("update ");
            sql.append(tb).append(" set ").append("status").append("=").append(1);
            // The ids come from the table's own _id column, so they are concatenated as numbers
            // rather than bound.
            sql.append(" where _id in(").append(loveIds).append(")");
            Log.d("LoveDao", "更新状态为已 读" + loveIds);
            String updateSql = sql.toString();
            if (!(database instanceof SQLiteDatabase)) {
                database.execSQL(updateSql);
            } else {
                NBSSQLiteInstrumentation.execSQL(database, updateSql);
            }
        }

        // The cursor is closed only after the update; by then every row has already been copied
        // into list.
        loveCursor.close();
        return list;
    }

    /**
     * Builds a summary map with message_class fixed at 3 and unread taken from countRows with
     * argument 0. A count of zero or below is reported as 0; a count of 5 gives unread 5.
     */
    public Map<String,Object> getUnreadInfo(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("message_class", 3);
        int count = countRows(tableName(),0);
        if(count>0) {
            map.put("unread", count);
        }
        else{
            map.put("unread",0);
        }
        return map;
    }

    /**
     * Delegates to the base class's clearTable for this account's table.
     */
    public void clearLoves(){
        clearTable(tableName());
    }

    /**
     * Deletes rows that match both user_id and obj_id. Does nothing when either argument is null
     * or empty.
     */
    public void deleteLove(String user_id, String id){
        if(!TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(id)){
            String table = tableName();
            String[] whereArgs = new String[]{user_id,id};
            if (!(database instanceof SQLiteDatabase)) {
                database.delete(table,"user_id=? and obj_id=?",whereArgs);
            } else {
                NBSSQLiteInstrumentation.delete(database,table,"user_id=? and obj_id=?",whereArgs);
            }
            Log.i("LoveDao", "----sqlite:" + table + ":删除[user_id=" + user_id + ",obj_id="+id+"]的记录");
        }
    }

    /**
     * Deletes every row for obj_id, whatever its user_id. A null or empty obj_id is ignored.
     */
    public void deleteLovesByObj(String obj_id) {
        if(!TextUtils.isEmpty(obj_id)){
            String table = tableName();
            String[] whereArgs = new String[]{obj_id};
            if (!(database instanceof SQLiteDatabase)) {
                database.delete(table,"obj_id=?",whereArgs);
            } else {
                NBSSQLiteInstrumentation.delete(database,table,"obj_id=?",whereArgs);
            }
            Log.i("LoveDao", "----sqlite:" + table + ":删除[obj_id="+obj_id+"]的记录");
        }
    }

    /**
     * Same countRows call as getUnreadInfo, returned directly without clamping or wrapping it in a
     * map.
     */
    public int getUnreadCount() {
        return countRows(tableName(), 0);
    }

}
