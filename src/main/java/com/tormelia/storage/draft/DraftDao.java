/*
 * Keeps per-user drafts in a SQLite table named from the user id, with one row per draft holding a
 * type, a linked object id, a description, JSON content, a save time and a status. createTable has
 * to run first; saveDraft returns -1 and getDraftByObj returns null when the table is absent.
 * saveDraft inserts a row or overwrites matching rows, markObjFailed sets status 2, and the
 * delete, clear and drop methods remove rows or the table. getDraftList and countPending select
 * type 1 rows not in status 1, while countByType counts status 2 rows of one type.
 * FIELD_DRAFT_TYPE and FIELD_TYPE name the same column, so queries and result maps agree.
 */
package com.tormelia.storage.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.BaseTableDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 草稿箱Dao
 */
public class DraftDao extends BaseTableDao {
  private static final String TAG = "DraftDao";

  /**
   * 创建一个新的实例
   * @param userId 用户id
   */
  public DraftDao(String userId) {
    super(userId);
  }

  @Override protected String tableName() {
    // The per-user name is spliced unquoted into the raw SQL strings the methods here build.
    return draftTableName(this.userId);
  }

  protected String draftTableName(String userId) {
    return "draft_" + userId;
  }

  /**
   * 创建草稿表
   */
  @Override public void createTable(String userId) {

    // The userId argument is not read; the table name comes from tableName(). SQLite gives the
    // SMALLINT columns INTEGER affinity and the NUMBER and C_JSON type names NUMERIC affinity.
    StringBuffer sb = new StringBuffer(FIELD_ID)
        .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append(FIELD_TYPE)
        .append(" SMALLINT,")
        .append(FIELD_DRAFT_OBJECT_ID)
        .append(" TEXT,")
        .append(FIELD_DESC)
        .append(" TEXT,")
        .append(FIELD_JSON)
        .append(" C_JSON,")
        .append(FIELD_CREATE_TIME)
        .append(" NUMBER,")
        .append(FIELD_STATUS)
        .append(" SMALLINT");

    String sql = "CREATE table IF NOT EXISTS " + tableName() + " (" + sb + ")";
    NBSSQLiteInstrumentation.execSQL(database, sql);

    // The descending create_time index matches the newest-first ordering of the list and lookup
    // queries, and IF NOT EXISTS lets createTable run repeatedly.
    sql = "CREATE INDEX IF NOT EXISTS " + tableName() + "_idx ON " + tableName() +" ("+FIELD_CREATE_TIME+" DESC);";
    NBSSQLiteInstrumentation.execSQL(database, sql);

    Log.i(TAG, "----sqlite:" + tableName() + ":初始化!");
  }

  //=============================DRAFT表字段===================================================
  /** 草稿类型 */
  public static final String FIELD_DRAFT_TYPE = "draft_type";

  /** 主键id */
  public static final String FIELD_ID = BaseColumns._ID;
  /** 草稿类型 */
  public static final String FIELD_TYPE = "draft_type";
  /** 功能对象关联id */
  public static final String FIELD_DRAFT_OBJECT_ID = "obj_id";
  /** 描述 */
  public static final String FIELD_DESC = "desc";
  /** 内容 */
  public static final String FIELD_JSON = "json";
  /** 创建时间 */
  public static final String FIELD_CREATE_TIME = "create_time";
  /** 状态*/
  public static final String FIELD_STATUS = "status";

  /**
   * 新增或更新草稿
   * @param data 草稿的对象
   * @return 草稿id，表不存在或数据为空时返回-1
   */
  public long saveDraft(Map<String, Object> data) {
    // Null or empty input returns -1 before the database is touched.
    if(data == null || data.size() == 0) {
      return -1L;
    }

    String tableName = tableName();

    // Looks the table up in sqlite_master so a save made before createTable returns -1.
    String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + tableName + "';";
    Cursor cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, null);

    boolean hasTable = false;
    if (cursor.moveToNext()) {
      int count = cursor.getInt(0);
      if (count > 0) {
        hasTable = true;
      }
    }
    cursor.close();
    if (!hasTable) {
      return -1L;
    }

    ContentValues contentValues = new ContentValues();

    // draft_id is read from the map but never stored; it only serves to match an existing row by
    // _id.
    String draftId = ValueUtil.toTrimmedString(data.get("draft_id"));

    String objId = ValueUtil.toTrimmedString(data.get(FIELD_DRAFT_OBJECT_ID));
    contentValues.put(FIELD_TYPE, ValueUtil.toInteger(data.get(FIELD_TYPE)));
    contentValues.put(FIELD_DRAFT_OBJECT_ID, objId);
    contentValues.put(FIELD_DESC, ValueUtil.toTrimmedString(data.get(FIELD_DESC)));
    contentValues.put(FIELD_JSON, ValueUtil.toTrimmedString(data.get(FIELD_JSON)));
    // The save time is reset on every save, updates included, which restarts the ten-minute window
    // used by getDraftList.
    contentValues.put(FIELD_CREATE_TIME, System.currentTimeMillis());
    contentValues.put(FIELD_STATUS, ValueUtil.toInteger(data.get(FIELD_STATUS)));

    // A row matches when its _id equals draft_id or its obj_id equals obj_id, so saving a new
    // draft for a known object id rewrites the old row instead of adding one.
    sql = ("select count(*) from " + tableName + " where " + FIELD_ID + " = ? or " + FIELD_DRAFT_OBJECT_ID + " = ?");
    int matchCount = 0;
    Cursor countCursor = NBSSQLiteInstrumentation.rawQuery(database, sql,
        new String[] { String.valueOf(draftId), String.valueOf(objId) });
    if (countCursor.moveToNext()) {
      matchCount = countCursor.getInt(0);
    }
    countCursor.close();
    long id;
    if (matchCount == 0) {
      Log.i(TAG, "----sqlite:" + tableName + ":插入map=" + data);
      // insert returns the new row id, or -1 if SQLite rejects the row.
      id = NBSSQLiteInstrumentation.insert(database, tableName(), null, contentValues);
    } else {
      Log.i(TAG, "----sqlite:" + tableName + "更新 map=" + data);
      // Overwrites every column but _id on each row matching either key, so two rows are rewritten
      // at once when draft_id and obj_id point at different rows.
      NBSSQLiteInstrumentation.update(database, tableName, contentValues, FIELD_ID + " = ? or "+ FIELD_DRAFT_OBJECT_ID +" = ? ", new String[] { draftId, objId });
      // On update the returned id is the caller's draft_id converted, not read back from the
      // table.
      id = ValueUtil.toLong(draftId);
    }
    return id;
  }

  /**
   * 获取草稿列表
   * @return 返回待上传的草稿列表
   */
  public List<Map<String, Object>> getDraftList() {
    List<Map<String, Object>> list = new ArrayList<>();
    Cursor cursor;
    String tableName = tableName();
    StringBuilder sb = new StringBuilder("select *  from ").append(tableName);
      // Type 1 drafts are listed unless their status is 1 and their save is under 600000 ms (ten
      // minutes) old. Example: a status 1 row saved at time T is hidden until T+600000 and listed
      // again after that.
      sb
           .append(" where ")
           .append(FIELD_DRAFT_TYPE)
           .append(" = ")
           .append(1)
           .append(" and (")
           .append(FIELD_STATUS)
           .append(" <> ")
           .append(1).append(" or ").append(FIELD_CREATE_TIME).append("<").append((System.currentTimeMillis() - 600000L)).append(" )");
    sb.append(" order by " + FIELD_CREATE_TIME + " desc");
    cursor = NBSSQLiteInstrumentation.rawQuery(database, sb.toString(), null);
    while (cursor.moveToNext()) {
      Map<String, Object> draft = new HashMap<>();
      // Each row becomes a map keyed by column name, with _id read as an int and create_time as a
      // long.
      draft.put(FIELD_ID, cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
      draft.put(FIELD_DRAFT_OBJECT_ID, cursor.getString(cursor.getColumnIndex(FIELD_DRAFT_OBJECT_ID)));
      draft.put(FIELD_TYPE, cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
      draft.put(FIELD_DESC, cursor.getString(cursor.getColumnIndex(FIELD_DESC)));
      draft.put(FIELD_JSON, cursor.getString(cursor.getColumnIndex(FIELD_JSON)));
      draft.put(FIELD_CREATE_TIME, cursor.getLong(cursor.getColumnIndex(FIELD_CREATE_TIME)));
      draft.put(FIELD_STATUS, cursor.getInt(cursor.getColumnIndex(FIELD_STATUS)));
      list.add(draft);
    }
    Log.d(TAG, "getDraftList list ===" + list);
    cursor.close();
    return list;
  }

  /**
   * 根据草稿类型和关联对象id获取草稿
   * @return 草稿，表不存在或无记录时返回null
   */
  public Map<String, Object> getDraftByObj(int type, String obj) {
    Map<String,Object> draft = null;
    Cursor cursor;
    String tableName = tableName();
    // Same existence check as saveDraft, but a missing table yields null.
    final String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='" + tableName + "';";
    cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, null);
    boolean hasTable = false;
    if (cursor.moveToNext()) {
      int count = cursor.getInt(0);
      if (count > 0) {
        hasTable = true;
      }
    }
    cursor.close();
    if (!hasTable) {
      Log.e(TAG,"getDraftByObj  draft表不存在");
      return draft;
    }
    // type is written into the SQL as a number while obj goes in as a bind argument.
    StringBuilder sb = new StringBuilder("select *  from ").append(tableName);
       sb
          .append(" where ")
          .append(FIELD_DRAFT_TYPE)
          .append("=")
          .append(type);
        sb
          .append(" and ")
          .append(FIELD_DRAFT_OBJECT_ID)
          .append("=?");
    sb.append(" order by " + FIELD_CREATE_TIME + " desc");
    cursor = NBSSQLiteInstrumentation.rawQuery(database, sb.toString(), new String[]{obj});
    // Each row replaces the previous map and rows come newest first, so the returned draft is the
    // oldest match; no match leaves null.
    while (cursor.moveToNext()) {
      draft = new HashMap<>();
      draft.put(FIELD_ID, cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
      draft.put(FIELD_DRAFT_OBJECT_ID, cursor.getString(cursor.getColumnIndex(FIELD_DRAFT_OBJECT_ID)));
      draft.put(FIELD_TYPE, cursor.getInt(cursor.getColumnIndex(FIELD_TYPE)));
      draft.put(FIELD_DESC, cursor.getString(cursor.getColumnIndex(FIELD_DESC)));
      draft.put(FIELD_JSON, cursor.getString(cursor.getColumnIndex(FIELD_JSON)));
      draft.put(FIELD_CREATE_TIME, cursor.getLong(cursor.getColumnIndex(FIELD_CREATE_TIME)));
      draft.put(FIELD_STATUS, cursor.getInt(cursor.getColumnIndex(FIELD_STATUS)));
    }
    cursor.close();
    return draft;
  }

  /**
   * 根据id删除草稿
   */
  public void deleteById(String id) {
    // A null or empty id skips the delete.
    if (!TextUtils.isEmpty(id)) {
      String tableName = tableName();
      NBSSQLiteInstrumentation.delete(database, tableName, "_id=?", new String[] { id });
      Log.i(TAG, "----sqlite:" + tableName + ":删除id[_id=" + id + "]的记录");
    }
  }

  /**
   * 根据关联对象id删除草稿
   */
  public void deleteByObjId(String feedId) {
    if (!TextUtils.isEmpty(feedId)) {
      String tableName = tableName();
      // Removes every draft linked to the object id, whatever its type or status.
      NBSSQLiteInstrumentation.delete(database, tableName, "obj_id=?", new String[] { feedId });
      Log.i(TAG, "----sqlite:" + tableName + ":删除id[obj_id=" + feedId + "]的记录");
    }
  }

  /**
   * 将关联对象的草稿状态置为2
   */
  public void markObjFailed(String feedId) {
    if (!TextUtils.isEmpty(feedId)) {
      String tableName = tableName();
      ContentValues contentValues = new ContentValues();
      // Status 2 rows still pass the status <> 1 filters of getDraftList and countPending, and
      // they are the rows countByType counts.
      contentValues.put(FIELD_STATUS, 2);
      NBSSQLiteInstrumentation.update(database, tableName, contentValues, FIELD_DRAFT_OBJECT_ID + "=?", new String[] { feedId });
      Log.i(TAG, "----sqlite:" + tableName + ":updateObjFaild id[obj_id=" + feedId + "]的记录");
    }
  }

  public void clear(){
    // Deletes rows but keeps the table and index; AUTOINCREMENT keeps its counter in
    // sqlite_sequence, so new ids continue past the cleared ones.
    final String sql = "delete from " + tableName();
    NBSSQLiteInstrumentation.execSQL(database, sql);
    Log.i(TAG, "----sqlite:清空" + tableName());

  }

  public void dropTable() {
    String sql = "DROP table IF EXISTS " + tableName();
    NBSSQLiteInstrumentation.execSQL(database, sql);

    // SQLite already removes a table's indexes when the table is dropped; IF EXISTS keeps this
    // second statement from failing.
    sql = "DROP INDEX IF EXISTS " + tableName() + "_idx;";
    NBSSQLiteInstrumentation.execSQL(database, sql);

    Log.i(TAG, "----sqlite:" + tableName() + ":删除库");
  }


  /**
   * 统计类型为1且状态不为1的草稿数量
   */
  public int countPending() {
    String tableName = tableName();
      StringBuilder sql = new StringBuilder("select count(*)  from ").append(tableName);
        // Same type and status filter as getDraftList but with no time window: a status 1 row
        // saved more than ten minutes ago is listed there yet not counted here.
        sql.append(" where ").append(FIELD_DRAFT_TYPE).append(" = ").append(1);
      sql.append(" and ").append(FIELD_STATUS).append(" <> ").append(1);
    int count = 0;
    Cursor cursor =  NBSSQLiteInstrumentation.rawQuery(database, sql.toString(), null);
    // count(*) yields exactly one row, so the loop body runs once.
    while (cursor.moveToNext()) {
      count = cursor.getInt(0);
    }
    cursor.close();
    return count;
  }


  public int countByType(int type) {
    String tableName = tableName();
    int result = 0;
    // A name containing "null", as a null userId concatenated into draft_null, returns 0 without
    // querying.
    if(tableName.contains("null")){
      return result;
    }
    StringBuilder sql = new StringBuilder("select count(1) as c from " + tableName);
    sql.append(" where "+FIELD_STATUS+"=?");

    sql.append(" and "+FIELD_DRAFT_TYPE+"=?");
    // Both values are bound as strings; SQLite applies the columns' INTEGER affinity to them
    // before comparing.
    Cursor cursor = NBSSQLiteInstrumentation.rawQuery(database, sql.toString(), new String[]{ValueUtil.toTrimmedString(2), ValueUtil.toTrimmedString(type)});
    if(cursor.moveToNext()) {
      int count = cursor.getInt(0);
      if(count > 0) {
        result = count;
      }
    }
    cursor.close();
    AppLog.debug(TAG,"sql ="+sql.toString()+",result="+result);
    return result;
  }

}
