/*
 * Keeps the comments a user has received in that user's own SQLite table, named comm_ plus the
 * user id, and joins it with UserDao's table for sender details. saveComment skips a msg_id
 * already stored, saves the sender through UserDao, then inserts the converted fields. getComments
 * returns one page, newest first, and sets status to 1 on exactly the rows it returned. The delete
 * methods remove rows by sender, content and object, or by object alone.
 */
package com.tormelia.storage.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.BaseTableDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收到的评论Dao.
 */
public class CommentDao extends BaseTableDao {

    /**
     * Built for the same user id; it stores senders in saveComment and supplies the table that
     * getComments joins.
     */
    private UserDao userDao;

    public CommentDao(String userId) {
        super(userId);
        userDao = new UserDao(userId);
    }

    @Override
    protected String tableName() {
        return tableNameOf(userId);
    }

    @Override
    protected String tableNameOf(String userId) {
        return "comm_" + userId;
    }

    /**
     * 创建初始化表
     */
    @Override
    public void createTable(String userId) {
        String tb = tableNameOf(userId);
        // The img column holds the incoming obj_key value, and status is the read flag that
        // getComments sets to 1.
        database.execSQL("CREATE table IF NOT EXISTS " + tb + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,msg_id TEXT,"
                + "comment TEXT,time NUMBER,distance NUMBER,obj_type SMALLINT,obj_id TEXT,img TEXT,obj_content TEXT,status SMALLINT)");
        // The index name is derived from the table name, and dropTable relies on that to drop it.
        database.execSQL("CREATE INDEX IF NOT EXISTS " + tb + "_idx ON " + tb + " (user_id ASC, time DESC);");
        Log.i("CommentDao", "----sqlite:" + tb + ":初始化!");
    }

    /**
     * 删除表
     */
    @Override
    public void dropTable() {
        String tb = tableName();
        database.execSQL("DROP table IF EXISTS " + tb);
        database.execSQL("DROP INDEX IF EXISTS " + tb + "_idx;");
        Log.i("CommentDao", "----sqlite:" + tb + ":删除库");
    }

    /**
     * 保存评论消息; 已存在相同msg_id时不插入
     */
    public void saveComment(Map<String, Object> map) {
        String tb = tableName();
        // An empty msg_id skips the duplicate check, so such a comment is inserted every time it
        // is saved.
        String msgId = ValueUtil.toTrimmedString(map.get("msg_id"));
        if (!TextUtils.isEmpty(msgId)) {
            Cursor cursor = database.rawQuery("select count(*) from " + tb + " where msg_id=?", new String[]{msgId});
            // An empty cursor counts as not found.
            boolean exists = cursor.moveToNext() && cursor.getInt(0) > 0;
            cursor.close();
            if (exists) {
                return;
            }
        }
        // The sender is saved only after the duplicate check, so a repeated message does not
        // rewrite the user row.
        @SuppressWarnings("unchecked")
        Map<String, Object> sendUser = (Map<String, Object>) map.get("send_user");
        if (sendUser != null) {
            userDao.saveUser(sendUser);
        }
        ContentValues cv = new ContentValues();
        cv.put("user_id", ValueUtil.toTrimmedString(map.get("user_id")));
        cv.put("msg_id", msgId);
        cv.put("comment", ValueUtil.toTrimmedString(map.get("comment")));
        cv.put("time", ValueUtil.toLong(map.get("time")));
        cv.put("distance", ValueUtil.toDouble(map.get("distance")));
        cv.put("obj_type", ValueUtil.toTrimmedString(map.get("obj_type")));
        cv.put("obj_id", ValueUtil.toTrimmedString(map.get("obj_id")));
        cv.put("img", ValueUtil.toTrimmedString(map.get("obj_key")));
        cv.put("obj_content", ValueUtil.toTrimmedString(map.get("obj_content")));
        cv.put("status", ValueUtil.toInteger(map.get("status")));
        Log.i("CommentDao", "----sqlite:插入" + tb + "  map=" + map);
        database.insert(tb, null, cv);
    }

    /**
     * 分页读取评论(page从0开始), 读取后置为已读
     */
    public List<Map<String, Object>> getComments(int pageSize, int page) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String tb = tableName();
        // The inner join drops any comment whose sender has no row in the user table; c._id is
        // aliased to comm_id so the row id can be read under its own name.
        String sql = "select c.*,u.user_name,u.sex,u.birthdate,u.voice,u.avatar,c._id as comm_id from " + tb + " c, "
                + userDao.tableName() + " u where c.user_id = u.user_id order by c.time desc limit ? offset ?";
        // Pages start at 0: pageSize 20 and page 2 give limit 20 offset 40, which is rows 41 to
        // 60.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(pageSize), String.valueOf(page * pageSize)});
        List<String> ids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
            map.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
            map.put("time", cursor.getLong(cursor.getColumnIndex("time")));
            // Distance is stored as a number but read back as a string.
            map.put("distance", cursor.getString(cursor.getColumnIndex("distance")));
            int objType = cursor.getInt(cursor.getColumnIndex("obj_type"));
            map.put("obj_type", objType);
            map.put("obj_id", cursor.getString(cursor.getColumnIndex("obj_id")));
            // ImageUrls.putImg receives the object type together with the stored key and writes
            // into the map itself.
            ImageUrls.putImg(objType, map, cursor.getString(cursor.getColumnIndex("img")));
            map.put("user_name", cursor.getString(cursor.getColumnIndex("user_name")));
            map.put("sex", cursor.getString(cursor.getColumnIndex("sex")));
            map.put("birthdate", cursor.getString(cursor.getColumnIndex("birthdate")));
            map.put("voice", cursor.getString(cursor.getColumnIndex("voice")));
            map.put("avatar", ImageUrls.albumUrl(cursor.getString(cursor.getColumnIndex("avatar"))));
            list.add(map);
            ids.add(cursor.getString(cursor.getColumnIndex("comm_id")));
        }
        cursor.close();
        // Rows are marked read only after the cursor is closed, with one update per returned id,
        // so rows on pages not yet read stay unread.
        ContentValues read = new ContentValues();
        read.put("status", 1);
        for (String id : ids) {
            database.update(tb, read, "_id=?", new String[]{id});
        }
        return list;
    }

    /**
     * 删除一条评论(评论人, 内容, 主题类别, 主题id)
     */
    public void deleteComment(String userId, String comment, String objType, String objId) {
        // userId, objType and objId must all be non-empty or nothing is deleted; comment may be
        // null.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(objType) && !TextUtils.isEmpty(objId)) {
            String tb = tableName();
            // 内容按保存时的形式比较(去空格, 空内容存为null)
            database.delete(tb, "user_id=? and ifnull(comment,'')=? and obj_type=? and obj_id=?",
                    new String[]{userId, ValueUtil.toStringOrDefault(comment, ""), objType, objId});
            Log.i("CommentDao", "----sqlite:" + tb + ":删除[user_id=" + userId + ",obj_id=" + objId + "]的评论");
        }
    }

    public void clearComments() {
        clearTable(tableName());
    }

    /**
     * 主题删除后, 删除其全部评论
     */
    public void deleteByObjId(String objId) {
        // An empty objId deletes nothing rather than matching rows.
        if (!TextUtils.isEmpty(objId)) {
            database.delete(tableName(), "obj_id=?", new String[]{objId});
        }
    }

    /**
     * 未读评论数
     */
    public int getUnreadCount() {
        return countRows(tableName(), 0);
    }
}
