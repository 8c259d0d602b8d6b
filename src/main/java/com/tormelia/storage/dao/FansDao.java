/*
 * Keeps one row per follower of the user in a per-user table, named fans_ plus the user id,
 * holding time, distance and a status flag; profile details come from UserDao's table. saveFan
 * stores the sender's profile and inserts the follower only if that user id is not already
 * present. getFans joins the two tables newest first. Reading does not change status: markRead
 * sets every status 0 row to 1 in one update.
 */
package com.tormelia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.BaseTableDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新粉丝Dao.
 */
public class FansDao extends BaseTableDao {

    /**
     * Same user id as this DAO; it supplies the profile table for saveFan and getFans.
     */
    private UserDao userDao;

    public FansDao(String userId) {
        super(userId);
        userDao = new UserDao(userId);
    }

    @Override
    protected String tableName() {
        return tableNameOf(userId);
    }

    @Override
    protected String tableNameOf(String userId) {
        return "fans_" + userId;
    }

    /**
     * 创建初始化表
     */
    @Override
    public void createTable(String userId) {
        String tb = tableNameOf(userId);
        database.execSQL("CREATE table IF NOT EXISTS " + tb
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,time NUMBER,distance NUMBER,status SMALLINT)");
        Log.i("FansDao", "----sqlite:" + tb + ":初始化!");
    }

    /**
     * 删除表
     */
    @Override
    public void dropTable() {
        String tb = tableName();
        database.execSQL("DROP table IF EXISTS " + tb);
        Log.i("FansDao", "----sqlite:" + tb + ":删除库");
    }

    /**
     * 保存关注消息; 同一用户已在表中时不再插入
     */
    public void saveFan(Map<String, Object> map) {
        String tb = tableName();
        String fanId = ValueUtil.toTrimmedString(map.get("user_id"));
        // Without a follower id the method returns before saving anything, including the sender.
        if (TextUtils.isEmpty(fanId)) {
            return;
        }
        // The sender is saved before the existence check, so a repeated follow still refreshes the
        // profile row even though no fan row is added.
        @SuppressWarnings("unchecked")
        Map<String, Object> sendUser = (Map<String, Object>) map.get("send_user");
        if (sendUser != null) {
            userDao.saveUser(sendUser);
        }
        Cursor cursor = database.rawQuery("select count(*) from " + tb + " where user_id=?", new String[]{fanId});
        boolean exists = cursor.moveToNext() && cursor.getInt(0) > 0;
        cursor.close();
        // A follower already present keeps its first time and distance.
        if (!exists) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", fanId);
            cv.put("time", ValueUtil.toLong(map.get("time")));
            cv.put("distance", ValueUtil.toDouble(map.get("distance")));
            cv.put("status", ValueUtil.toInteger(map.get("status")));
            Log.i("FansDao", "----sqlite:插入" + tb + "  map=" + map);
            database.insert(tb, null, cv);
        }
    }

    /**
     * 取消关注后删除
     */
    public void deleteByUserId(String fanId) {
        if (!TextUtils.isEmpty(fanId)) {
            database.delete(tableName(), "user_id=?", new String[]{fanId});
        }
    }

    /**
     * 新粉丝列表(按时间倒序), 项为HashMap
     */
    public List<Map<String, Object>> getFans() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Only time and distance come from the fans table, and every other field, relation
        // included, comes from the user row. Fans without a user row are dropped by the inner
        // join.
        String sql = "select f.time,f.distance,u.* from " + tableName() + " f, " + userDao.tableName()
                + " u where f.user_id = u.user_id order by f.time desc";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
            map.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
            map.put("sex", cursor.getString(cursor.getColumnIndex("sex")));
            String birthdate = cursor.getString(cursor.getColumnIndex("birthdate"));
            map.put("birthdate", birthdate);
            // Age is computed from the birthdate string by DateUtil and stored as a string.
            map.put("age", String.valueOf(DateUtil.getAge(birthdate)));
            map.put("voice", cursor.getString(cursor.getColumnIndex("voice")));
            map.put("relation", cursor.getString(cursor.getColumnIndex("relation")));
            // The avatar key becomes a URL under imageUrl, not under avatar as in CommentDao.
            map.put("imageUrl", ImageUrls.albumUrl(cursor.getString(cursor.getColumnIndex("avatar"))));
            map.put("time", cursor.getLong(cursor.getColumnIndex("time")));
            map.put("distance", cursor.getString(cursor.getColumnIndex("distance")));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    /**
     * 未读新粉丝数
     */
    public int getUnreadCount() {
        return countRows(tableName(), 0);
    }

    /**
     * 新粉丝置为已读
     */
    public void markRead() {
        ContentValues read = new ContentValues();
        read.put("status", 1);
        // Only rows still at status 0 are updated, so calling it again changes nothing.
        database.update(tableName(), read, "status=?", new String[]{"0"});
    }
}
