/*
 * Opens the SQLite file that holds collected log lines and creates its single table on first open.
 * The Dao uses the public table name and column constants, so they must match the columns created
 * in onCreate.
 */
package com.taldalia.sdk.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LogLineDBHelper extends SQLiteOpenHelper {

    private static final String TAG = String.format("Nimbus_%s", "LogLineDBHelper");

    // 如果修改了数据库，则需要升级数据库版本。
    private static final int DATABASE_VERSION = 1;

    // 定义数据库表的字段，数据库文件名。
    public static final String DATABASE_NAME = "logline.db";

    public static final String LOG_LINE_TABLE_NAME = "LogLineTable";

    /**
     * Order and spelling must match onCreate, because the Dao reads LogLine by name from a query
     * that selects these columns.
     */
    public static final String[] LOG_LINE_COLUMNS = new String[]{"Id", "LogLine"};

    /**
     * Constructor
     */
    public LogLineDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "init...");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate...");

        // 创建表的字段
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + LOG_LINE_TABLE_NAME + "(" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "LogLine TEXT NOT NULL" +
                ")";
        // SQLiteOpenHelper calls onCreate only when the database does not exist yet, and IF NOT
        // EXISTS keeps a repeated run harmless.
        db.execSQL(createTableSql);
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 删除本地日志存储的DB文件
     */
    public static boolean deleteDatabase(Context context) {
        // Returns what Context.deleteDatabase reports, which is false when the file could not be
        // deleted.
        return context.deleteDatabase(DATABASE_NAME);
    }
}
