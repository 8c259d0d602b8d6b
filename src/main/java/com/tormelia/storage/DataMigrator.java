/*
 * Brings one user's local SQLite data up to schema version 2, which is recorded per user in a
 * db_version table. migrate builds a migrator whose six DAOs share the user, then upgrade reads
 * the stored version with queryVersion and stops if it is already 2. Otherwise migrateFrom applies
 * every step from that version upward in order, and updateVersion finally stores 2 for the user.
 * Step 0 creates db_version, so a database without that table has it before updateVersion reads
 * it.
 */
package com.tormelia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.dao.CommentDao;
import com.tormelia.storage.dao.FansDao;
import com.tormelia.storage.dao.LoveDao;
import com.tormelia.storage.dao.UserDao;
import com.tormelia.storage.draft.DraftDao;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataMigrator extends BaseTableDao {
    /**
     * When non-null, upgrade takes this value as the starting version instead of reading
     * db_version, and the early return for version 2 is skipped.
     */
    private static final Integer presetVersion = null;
    /**
     * Starting version found by upgrade, then replaced by the result of migrateFrom, which is 2
     * for any start below 2.
     */
    private Integer version = -1;

    /**
     * DAOs for the same username; step 0 drops and recreates each one's table for userId, and step
     * 1 inserts through messages.
     */
    private ChatDao messages;
    private CommentDao favorites;
    private UserDao locations;
    private FansDao drafts;
    private LoveDao notices;
	private DraftDao settings;

    /**
     * userId comes from the superclass, which falls back to the current user when username is
     * null, while the DAOs receive username exactly as passed.
     */
    public DataMigrator(String username) {
        super(username);
        messages = new ChatDao(username);
        favorites = new CommentDao(username);
        locations = new UserDao(username);
        drafts = new FansDao(username);
        notices = new LoveDao(username);
		settings = new DraftDao(username);
    }

    public static void migrate(String username) {
        DataMigrator migrator = new DataMigrator(username);
        migrator.upgrade();
    }

    private void upgrade() {
        if (presetVersion != null) {
            version = presetVersion;
        } else {
            version = queryVersion();
            Log.d("DataMigration", "----sqllite getVersion=" + version);
            // Version 2 is current, so no table is rebuilt and db_version is not rewritten.
            if (version == 2) {
                return;
            }
        }

        // updateVersion then writes 2, whatever the starting version was.
        version = migrateFrom(version);
        updateVersion();
    }

    // Applies each migration step from the given version up to version 2.
    private int migrateFrom(Integer from) {
        // Recursive: each call runs the step for from and then calls itself with from + 1 until it
        // reaches 2. Example: a missing table gives -1, so steps -1, 0 and 1 run and 2 is
        // returned; a stored 1 runs only the welcome-message step. A start of 2 or more is
        // returned unchanged.
        if (from < 2) {
            switch (from) {
                case -1:
                    dropVersionTable();
                    Log.i("DataMigration", "----sqlite:db_version:migrate:case -1:清理版本表");
                    break;
                // Rebuilding discards existing rows in all six tables; this runs for a database
                // without db_version or for a user with no db_version row, for whom queryVersion
                // gives 0.
                case 0:
                    createVersionTable();
					settings.dropTable();
					settings.createTable(userId);
                    messages.dropTable();
                    messages.createTable(userId);
                    favorites.dropTable();
                    favorites.createTable(userId);
                    locations.dropTable();
                    locations.createTable(userId);
                    drafts.dropTable();
                    drafts.createTable(userId);
                    notices.dropTable();
                    notices.createTable(userId);
                    Log.i("DataMigration", "----sqlite:db_version:migrate:case 0:尝试创建版本表; 创建用户" + userId + "的数据表");
                    break;
                case 1:
                    Map<String, Object> data = new HashMap<>();
                    // Both coordinates are nonzero, so the check below always passes and
                    // calculateDistance runs against the current user's position.
                    Double lat = 23.124221;
                    Double lng = 113.312195;
                    data.put("user_id", "1000");
                    data.put("chat_type", 0);
                    data.put("content", "欢迎加入城迹^_^,快来分享美食、美景，分享你的小生活吧~\n有任何问题城迹君帮你解决~");
                    data.put("time", System.currentTimeMillis());
                    data.put("status", 0);
                    data.put("up_status", 0);
                    double distance = 0;
                    if (lat != 0 && lng != 0) {
                        distance = GeoUtils.calculateDistance(BaseApplication.getInstance().getCurrentUser().getLatitude(),
                                BaseApplication.getInstance().getCurrentUser().getLongitude(), lat, lng);
                    }
                    data.put("distance", distance);
                    Map<String, Object> user = new HashMap<>();
                    user.put("user_id", "1000");
                    user.put("user_name", "城迹君");
                    user.put("avatar_key", "563857ff0cf2d307a7994d88");
                    user.put("relation", 0);
                    data.put("send_user", user);
                    // Inserts a welcome chat message from user id 1000, with the sender's details
                    // nested under send_user.
                    messages.insertMessage(data);
                    break;
                default:
                    break;
            }
            return migrateFrom(from + 1);
        } else {
            return from;
        }
    }

    private void updateVersion() {
        // A user with no row gets an insert that also stores the time; an existing row only has
        // ver changed and keeps its time.
        String sql = "select * from db_version where user_id=?;";
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(database,sql, new String[]{userId});
        boolean doInsert = cursor.getCount() == 0;
        cursor.close();
        if (doInsert) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("ver", 2);
            values.put("time", new Date().getTime());
            NBSSQLiteInstrumentation.insert(database,"db_version", null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put("ver", 2);
            NBSSQLiteInstrumentation.update(database,"db_version", values, "user_id=?", new String[]{userId});
        }
    }

    // Returns -1 when the version table is missing, otherwise the stored version (0 if none).
    private int queryVersion() {
        int result = 0;
        // Counts sqlite_master entries named db_version, so a missing table yields 0 instead of an
        // error from querying db_version.
        String s = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='db_version';";
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(database,s, null);
        boolean resultSetNotEmpty = cursor.moveToNext();
        if (resultSetNotEmpty) {
            int count = cursor.getInt(0);
            resultSetNotEmpty = count > 0;
        }
        cursor.close();
        if (!resultSetNotEmpty) {
            result = -1;
        } else {
            // With the table present but no row for this user, result stays 0, which makes
            // migrateFrom rebuild the tables.
            String sql = "select ver from db_version where user_id=?;";
            Cursor c = NBSSQLiteInstrumentation.rawQuery(getDatabase(),sql, new String[]{userId});
            if (c.moveToNext()) {
                result = c.getInt(0);
            }
            c.close();
        }

        return result;
    }


    private void dropVersionTable() {
        SQLiteDatabase db = getDatabase();
        // IF EXISTS keeps this from failing when the table was never created.
        NBSSQLiteInstrumentation.execSQL(db,new StringBuilder().append("DROP table IF EXISTS ").append("db_version").toString());
        Log.i("DataMigration", new StringBuilder().append("----sqlite:").append("db_version").append(":删除库!").toString());
    }

    private void createVersionTable() {
        SQLiteDatabase db = getDatabase();
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets step 0 run when db_version already exists, as it does when
        // queryVersion returned 0.
        sb.append("CREATE table IF NOT EXISTS ").append("db_version").append(" (")
                .append("user_id TEXT,ver INTEGER,time INTEGER").append(")");
        NBSSQLiteInstrumentation.execSQL(db,sb.toString());
        Log.i("DataMigration", new StringBuilder().append("----sqlite:").append("db_version").append(":初始化!").toString());
    }
}
