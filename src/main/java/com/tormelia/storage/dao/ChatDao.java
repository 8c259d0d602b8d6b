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
 * 聊天记录Dao.
 */
public class ChatDao extends BaseTableDao {
    /**
     * Each account has its own chat table, named "chat_" + userId. The UserDao is built with the
     * same userId, so the joins below read that account's user table.
     */
    private UserDao userDao = null;

    public ChatDao(String userId) {
        super(userId);
        userDao = new UserDao(userId);
    }

    @Override
    protected String tableName() {
        return buildTableName(this.userId);
    }

    @Override
    protected String buildTableName(String userId) {
        return "chat_" + userId;
    }

    public List<Map<String, Object>> getMessages(String friendUserId,
                                                 int pageSize, int page) {
        String chatTable = tableName();
        String userTable = userDao.tableName();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        StringBuilder sql = new StringBuilder("SELECT * from ").append(
                chatTable).append(" c");
        sql.append(" WHERE c.user_id=?");
        sql.append(" ORDER BY time DESC ");
        sql.append(" limit ").append(pageSize);
        // Pages start at zero. With pageSize 20 and page 2 the offset is 40, which gives the 41st
        // to 60th newest messages.
        sql.append(" offset ").append(page * pageSize);

        Log.d("ChatDao", "获取聊天记录sql=" + sql);
        Cursor cursor = this.database.rawQuery(sql.toString(),
                new String[]{friendUserId});
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
            map.put("user_id",
                    cursor.getString(cursor.getColumnIndex("user_id")));
            map.put("content",
                    cursor.getString(cursor.getColumnIndex("content")));
            map.put("chat_type",
                    cursor.getInt(cursor.getColumnIndex("chat_type")));
            map.put("ct_type", cursor.getInt(cursor.getColumnIndex("ct_type")));
            map.put("time", cursor.getString(cursor.getColumnIndex("time")));
            map.put("distance",
                    cursor.getString(cursor.getColumnIndex("distance")));
            map.put("status", cursor.getInt(cursor.getColumnIndex("status")));

            // The query returns the newest rows first. Inserting each row at index 0 turns the
            // page around so it reads oldest first, while the page itself is still counted back
            // from the newest message.
            list.add(0, map);
        }
        cursor.close();

        // 设置未读为已读
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // Every unread message from this friend is marked read, not only the rows on the returned
        // page. This runs after the cursor is closed.
        database.update(chatTable, values, "user_id = ? and status=0",
                new String[]{friendUserId});

        return list;
    }

    /**
     * 根据_ID获取chat.
     */
    public Map<String, Object> getMessageById(long id) {
        Map<String, Object> map = null;
        // An id of zero or below returns null without a query, and so does an id with no row. The
        // left join keeps the message when its sender has no user row, with the user fields left
        // null.
        if (id > 0) {
            String chatTable = tableName();
            String userTable = userDao.tableName();

            StringBuilder sql = new StringBuilder("SELECT * from ")
                    .append(chatTable).append(" c");
            sql.append(" left join ").append(userTable).append(" u");
            sql.append(" on c.user_id=u.user_id ");
            sql.append(" WHERE c._id=").append(id);

            Cursor cursor = getDatabase().rawQuery(sql.toString(), null);
            if (cursor.moveToNext()) {
                map = new HashMap<String, Object>();

                map.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                map.put("user_id",
                        cursor.getString(cursor.getColumnIndex("user_id")));
                map.put("content",
                        cursor.getString(cursor.getColumnIndex("content")));
                map.put("chat_type",
                        cursor.getInt(cursor.getColumnIndex("chat_type")));
                map.put("ct_type",
                        cursor.getInt(cursor.getColumnIndex("ct_type")));
                map.put("time", cursor.getString(cursor.getColumnIndex("time")));
                map.put("status",
                        cursor.getInt(cursor.getColumnIndex("status")));

                map.put("user_name", cursor.getString(cursor
                        .getColumnIndex("user_name")));
                map.put("sex",
                        cursor.getString(cursor.getColumnIndex("sex")));
                map.put("birthdate", cursor.getString(cursor
                        .getColumnIndex("birthdate")));
                map.put("voice", cursor.getString(cursor
                        .getColumnIndex("voice")));
                map.put("avatar", cursor.getString(cursor
                        .getColumnIndex("avatar")));
                map.put("relation", cursor.getString(cursor
                        .getColumnIndex("relation")));

            }
            cursor.close();
        }
        return map;
    }

    /**
     * 插入聊天记录,返回聊天记录ID
     */
    public int insertMessage(Map<String, Object> chatMap) {
        int id = -1;
        // Without a map or a user_id nothing is stored and -1 is returned.
        if (chatMap != null && chatMap.get("user_id") != null) {
            String table = tableName();
            ContentValues values = new ContentValues();
            String msgId = ValueUtil.toTrimmedString(chatMap.get("msg_id"));
            values.put("msg_id", msgId);

            values.put(
                    "user_id",
                    ValueUtil.toTrimmedString(chatMap.get("user_id")));
            values.put(
                    "chat_type",
                    ValueUtil.toInteger(chatMap.get("chat_type")));
            values.put("ct_type",
                    ValueUtil.toInteger(chatMap.get("ct_type")));
            values.put("content",
                    ValueUtil.toTrimmedString(chatMap.get("content")));
            values.put("time",
                    ValueUtil.toLong(chatMap.get("time")));
            values.put(
                    "distance",
                    ValueUtil.toTrimmedString(chatMap
                            .get("distance")));
            values.put("status",
                    ValueUtil.toInteger(chatMap.get("status")));
            values.put("up_status", ValueUtil.toInteger(chatMap.get("up_status")));
            boolean need = true;

            // 若存在msgid则不插入
            if (!TextUtils.isEmpty(msgId)) {
                int count = 0;

                String sql = "select count(*) from " + table
                        + " where msg_id =? ";
                Cursor cursor = database.rawQuery(sql, new String[]{msgId});
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();

                need = count <= 0;
            }

            if (need) {
                // The sender is saved before the message, so the user table has a row for the
                // joins in getMessageById, getContacts and getUnreadSummary.
                @SuppressWarnings("unchecked")
                Map<String, Object> userMap = (Map<String, Object>) chatMap
                        .get("send_user");
                if (userMap != null) {
                    userDao.saveUser(userMap);
                }

                Log.i("ChatDao", "----sqlite:" + table + ":插入");
                database.insert(table, null, values);
                // last_insert_rowid() gives the same value on every row it is selected against, so
                // only the first row is read. An empty result gives -1.
                String sql = "select last_insert_rowid() from " + table;
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                } else {
                    id = -1;
                }
                cursor.close();
                // The new row id is written back into the caller's map.
                chatMap.put("_id", id);
            }
        }
        return id;
    }

    /**
     * 更新聊天记录内容及上传状态
     *
     * @param fromUserId 好友id
     * @param id         记录id
     * @param content    新的内容，为空时不更新
     * @param upStatus   上传状态
     */
    public void updateMessageContent(String fromUserId, Long id,
                                     String content, Integer upStatus) {
        String table = tableName();
        ContentValues values = new ContentValues();
        // Empty or null content leaves the stored content as it is, but up_status is always
        // written. Only a row where both user_id and _id match is updated. id must not be null,
        // because id.toString() is called on it.
        if (!TextUtils.isEmpty(content)) {
            values.put("content", content);
        }
        values.put("up_status", upStatus);

        String where = new StringBuffer("user_id").append("=? AND ")
                .append("_id").append("=?").toString();
        this.database.update(table, values, where, new String[]{fromUserId,
                id.toString()});
        Log.i("ChatDao", "----sqlite:" + table + ":更新user_id=" + fromUserId
                + "[" + values.valueSet() + "]");
    }

    /**
     * 更新聊天记录status状态
     */
    public void updateMessageStatus(Long id, Integer status) {
        String table = tableName();
        ContentValues values = new ContentValues();
        // 标记已未读
        values.put("status", status);

        String where = new StringBuffer("_id").append("=?").toString();
        // id must not be null, because id.toString() is called on it.
        this.database.update(table, values, where, new String[]{id.toString()});
        Log.i("ChatDao", "----sqlite:" + table + ":更新_id=" + id + "["
                + values.valueSet() + "]");
    }

    /**
     * 清空好友聊天记录
     */
    public void deleteByUserId(String fromUserId) {
        // A null or empty user id is ignored.
        if (!TextUtils.isEmpty(fromUserId)) {
            String table = tableName();
            String where = new StringBuffer("user_id").append("=?")
                    .toString();
            this.database.delete(table, where, new String[]{fromUserId});
            Log.i("ChatDao", "----sqlite:" + table + ":清空用户[" + "user_id" + "="
                    + fromUserId + "]的记录");
        }
    }

    /**
     * 删除一条聊天记录
     */
    public void deleteById(String id) {
        // A null or empty id is ignored.
        if (!TextUtils.isEmpty(id)) {
            String table = tableName();
            String where = new StringBuffer("_id").append("=?").toString();
            this.database.delete(table, where, new String[]{id});
            Log.i("ChatDao", "----sqlite:" + table + ":删除[" + "_id" + "=" + id
                    + ",的记录");
        }
    }

    @Override
    public void dropTable() {
        String table = tableName();
        String sql = "DROP table IF EXISTS " + table;
        this.database.execSQL(sql);

        // This name must match the index name built in createTable.
        sql = "DROP INDEX IF EXISTS " + table + "_idx;";
        this.database.execSQL(sql);
        Log.i("ChatDao", "----sqlite:" + table + ":删除库");
    }

    /**
     * 获取未读数
     */
    public Map<String, Object> getUnreadSummary() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("message_class", 5);
        String table = tableName();
        String user_table = userDao.tableName();
        StringBuilder sql = new StringBuilder(
                "select count(1) as c from " + table)
                .append(" c ,").append(user_table).append(" u ");
        sql.append(" where c.user_id =u.user_id");
        sql.append(" and c.").append("status").append("=?");
        sql.append(" and u.").append("relation").append("<?");
        // 排除 user_id 为 1000 的用户
        sql.append(" and u.user_id<>'1000' ");
        Cursor cursor = this.database.rawQuery(sql.toString(), new String[]{
                ValueUtil.toTrimmedString(0),
                "2"});
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        // There are three outcomes. The unread count is returned when it is above zero. 0 is
        // returned when only read messages exist. null is returned when no matching conversation
        // exists.
        if (count > 0) {
            map.put("unread", count);
        } else {
            cursor = this.database.rawQuery(sql.toString(), new String[]{
                    ValueUtil.toTrimmedString(1),
                    "2"});

            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            if (count > 0) {
                map.put("unread", 0);
            } else {
                map = null;
            }
        }
        return map;
    }

    /**
     * 通讯录
     */
    public List<Map<String, Object>> getContacts(boolean friendShip) {
        String table = tableName();
        String user_table = userDao.tableName();
        // 获取通讯录联系人及其最新消息和未读数(status=0)
        StringBuffer sql = new StringBuffer(
                "select c.user_id,(select content from ").append(table)
                .append(" where user_id=c.user_id").append(" order by ")
                .append("time").append(" desc limit 1) content ,")
                .append("(select ")
                .append("ct_type")
                .append(" from ")
                .append(table)
                .append(" where user_id=c.user_id order by ")
                .append("time").append(" desc limit 1) ct_type ,");
        // For each user this gives the newest content and ct_type from correlated subqueries, the
        // latest time, and the count of status 0 messages as unread.
        sql.append(" max(time) time,u.*,(").append(" select count(*)")
                .append(" from ").append(table).append(" where user_id=c.user_id")
                .append(" and status").append("=")
                .append(0).append(") unread ");
        sql.append(" from ").append(table).append(" c,").append(user_table)
                .append(" u").append(" where c.user_id= u.user_id");

        // The two branches never overlap. User '1000' always goes into the friend list whatever
        // its relation. Every other user is split by relation above 1 or at most 1.
        if (friendShip) {
            sql.append(" and ( u.relation> 1")
                    .append(" or u.user_id='1000') ");
        } else {
            sql.append(" and u.relation <= 1  and u.user_id<>'1000' ");
        }
        // Users whose black value is 2 are left out of both lists.
        sql.append(" and u.")
                .append("black")
                .append("<>")
                .append(2);

        sql.append(" group by c.user_id");
        sql.append(" order by c.time desc");
        Log.d("ChatDao", "getContact 查找通话列表 sql=" + sql);
        Cursor cursor = this.database.rawQuery(sql.toString(), null);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();

            if (friendShip) {
                // 4 marks the friend list and 5 marks the other list. getUnreadSummary uses the
                // same 5.
                map.put("message_class", 4);
            } else {
                map.put("message_class", 5);

            }
            map.put("user_id",
                    cursor.getString(cursor.getColumnIndex("user_id")));
            map.put("content",
                    cursor.getString(cursor.getColumnIndex("content")));

            map.put("ct_type",
                    cursor.getInt(cursor.getColumnIndex("ct_type")));

            map.put("time",
                    cursor.getLong(cursor.getColumnIndex("time")));
            map.put("user_name", cursor.getString(cursor
                    .getColumnIndex("user_name")));
            map.put("sex",
                    cursor.getString(cursor.getColumnIndex("sex")));
            map.put("birthdate", cursor.getString(cursor
                    .getColumnIndex("birthdate")));
            map.put("voice", cursor.getString(cursor
                    .getColumnIndex("voice")));
            String avatar = cursor.getString(cursor
                    .getColumnIndex("avatar"));
            map.put("avatar", ImageUrls.albumUrl(avatar));
            map.put("unread",
                    cursor.getInt(cursor.getColumnIndex("unread")));
            list.add(map);
        }
        cursor.close();

        Log.d("ChatDao", "getContact 查找通话列表 size=" + list.size());
        return list;
    }

    @Override
    public void createTable(String userId) {
        String table = buildTableName(userId);
        StringBuffer sql = new StringBuffer();
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("user_id").append(" TEXT,");
        sql.append("chat_type").append(" SMALLINT,");
        sql.append("ct_type").append(" SMALLINT,");
        sql.append("content").append(" TEXT,");
        sql.append("time").append(" NUMBER,");
        sql.append("distance").append(" TEXT,");
        sql.append("status").append(" SMALLINT,");
        sql.append("up_status").append(" SMALLINT,");
        sql.append("msg_id").append(" number null ");
        // The column list is built first and then wrapped in the CREATE statement. IF NOT EXISTS
        // makes repeated calls do nothing.
        sql = new StringBuffer("CREATE table IF NOT EXISTS").append(" ")
                .append(table).append(" ").append("(").append(sql)
                .append(")");
        this.database.execSQL(sql.toString());
        StringBuffer sqlIndex = new StringBuffer("CREATE INDEX IF NOT EXISTS ")
                .append(table).append("_idx ON ").append(table);
        // This index fits the user_id filter with time ordering used by getMessages and by the
        // per-user subqueries in getContacts.
        sqlIndex.append(" (user_id ASC, time DESC)").append(";");
        this.database.execSQL(sqlIndex.toString());
        Log.i("ChatDao", "----sqlite:" + table + ":初始化!");
    }

    @Override
    public int countMessages() {
        String table = tableName();

        return countRows(table, 0);
    }

}
