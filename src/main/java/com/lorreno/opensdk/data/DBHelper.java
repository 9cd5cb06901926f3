/*
 * Stores log batches in one SQLite table so they can be read back later for upload. saveDataToDB
 * inserts one row per call with isUpLoaded 0. getDBCount and getLogData read only rows still at 0,
 * and getLogData expands each row's JSON array text into separate strings. setIsUpLoad moves every
 * 0 row to 1 and cleanLogData deletes the rows at 1, so a row passes from pending to marked to
 * deleted. getInstance shares one helper, built with the current Application found by reflection.
 */
package com.lorreno.opensdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorreno.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "log_cache.db";
    private static volatile DBHelper dbHelper = null;
    /**
     * Column names of t_log_cache in schema order.
     */
    private static final String[] TABLE_COLUMNS = new String[]{"log_id", "log_content", "modify_time", "isUpLoaded"};
    /**
     * isUpLoaded holds 0 for pending rows and 1 for marked rows; modify_time holds the insert time
     * in epoch milliseconds.
     */
    private static final String TABLE_CREATE_SQL = "create table t_log_cache(log_id integer primary key autoincrement, log_content text, modify_time integer, isUpLoaded integer)";
    private static final String TABLE_NAME = "t_log_cache";
    private static final String TAG = "LCOpenSDK_SQLiteOpenHelper";

    private DBHelper(Context context) {
        // Passes schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on databases
        // that already exist.
        super(context, DB_NAME, null, 1);
    }

    public static DBHelper getInstance() {
        // The Context is looked up on every call but used only for the first construction; if the
        // reflective lookup throws, the stack trace is printed and construction goes ahead with a
        // null Context.
        Context context = null;
        try {
            // 通过反射获取当前 Application 作为 Context
            Class<?> cls = Class.forName("android.app.ActivityThread");
            context = (Context) cls.getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Double-checked locking on the volatile field, so concurrent first callers build a single
        // helper.
        if (dbHelper == null) {
            synchronized (DBHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new DBHelper(context);
                }
            }
        }
        return dbHelper;
    }

    public void cleanLogData() {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes only rows already marked by setIsUpLoad, leaving pending rows; the deleted count
        // is logged, not returned.
        int delCount = db.delete(TABLE_NAME, "isUpLoaded = ?", new String[]{"1"});
        Logger.d(TAG, "========> cleanLogData from DataBase =========, delCount = " + delCount);
        // Closing here means the next get*Database call on this helper reopens the file.
        db.close();
    }

    public int getDBCount() {
        int totalCount = 0;
        // Counts pending rows, that is batches, not the log strings inside them; a row holding a
        // three-element array counts as 1.
        Cursor cursor = getReadableDatabase().rawQuery("select count(1) from t_log_cache where isUpLoaded=?", new String[]{"0"});
        // An aggregate query returns one row, so moveToFirst reads the count; the 0 default stays
        // only if no row comes back.
        if (cursor.moveToFirst()) {
            totalCount = cursor.getInt(0);
        }
        Logger.d(TAG, "========> getCount from DataBase =========, totalCount = " + totalCount);
        cursor.close();
        return totalCount;
    }

    public List<String> getLogData() throws JSONException {
        Logger.d(TAG, "========> getLogData from DataBase =========");
        List<String> logList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // No ORDER BY is given, so which pending rows are read first is left to SQLite.
        Cursor cursor = db.query(TABLE_NAME, null, "isUpLoaded = ?", new String[]{"0"}, null, null, null);
        int count = 0; // 用于记录循环的次数
        while (cursor.moveToNext()) { // 最多读取 6 条记录，或者直到数据库中没有更多条目
            // The counter is raised before the test, so reading a seventh row triggers the break
            // and only six rows' logs are added.
            if (++count > 6) {
                Logger.d(TAG, "========> getLogData from DataBase: has reached the limits =========");
                break;
            }
            String logContent = cursor.getString(cursor.getColumnIndex("log_content")); // 读取数据库中的日志内容
            // Row content must be JSON array text; a row that does not parse throws JSONException
            // to the caller before the close calls below run.
            JSONArray logArray = new JSONArray(logContent); // 将 String 转为 JSONArray
            for (int j = 0; j < logArray.length(); j++) {
                String log = logArray.getString(j);
                logList.add(log); // 逐条向 logList 中添加日志
            }
        }
        cursor.close();
        db.close();
        return logList;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, which makes the table.
        db.execSQL(TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int saveDataToDB(String logContent) {
        Logger.d(TAG, "========> saveLogData to DataBase =========");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("log_content", logContent);
        values.put("isUpLoaded", 0);
        values.put("modify_time", System.currentTimeMillis());
        long rowId = db.insert(TABLE_NAME, null, values);
        db.close();
        // insert returns -1 on failure, which maps to 0; any real row id maps to 1.
        if (rowId != -1L) {
            return 1;
        }
        return 0;
    }

    public int setIsUpLoad() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isUpLoaded", 1);
        // Updates every row still at 0 in one statement and returns how many changed; unlike the
        // other writers it does not close the database.
        int setUpLoadCount = db.update(TABLE_NAME, values, "isUpLoaded = ?", new String[]{"0"});
        Logger.d(TAG, "========> setIsUpLoad to DataBase =========, setUpLoadCount = " + setUpLoadCount);
        return setUpLoadCount;
    }
}
