/*
 * Stores log lines in a local SQLite table and later streams them back out to a writer. insert
 * writes a batch of lines in one transaction, with ids taken from an in-memory counter.
 * writeLogStream copies the LogLine text of every stored row into a given BufferedWriter, one row
 * per line. Both methods need init to have run first; before that they log a warning and do
 * nothing.
 */
package com.taldalia.sdk.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedWriter;

public class LogLineDBDao {

    private static final String TAG = String.format("Nimbus_%s", "LogLineDBDao");

    private LogLineDBHelper loggerDBHelper;

    /**
     * Next Id to insert. It starts at 1, and init sets it back to 1.
     */
    private int currIndex = 1;

    public static LogLineDBDao logLineDBDao = null;

    public static LogLineDBDao getInstance() {
        if (logLineDBDao == null) {
            logLineDBDao = new LogLineDBDao();
        }
        return logLineDBDao;
    }

    private LogLineDBDao() {
    }

    /**
     * This flag is static, so once any init call has set it, both methods accept calls on the
     * single instance.
     */
    private static boolean inited = false;

    public void init(Context context) {
        loggerDBHelper = new LogLineDBHelper(context);
        currIndex = 1;
        inited = true;
    }

    /**
     * Post-increment returns the current id and then advances it, so the first batch of three
     * after init gets ids 1, 2 and 3.
     */
    private int getCurrIndex() {
        return currIndex++;
    }


    /**
     * 插入多条日志
     */
    public boolean insert(String[] logLines) {
        if (!inited) {
            android.util.Log.w(TAG, "请先调用初始化接口 init()");
            return false;
        }
        boolean flag = false;
        SQLiteDatabase db = null;
        try {
            db = loggerDBHelper.getWritableDatabase();
            // All rows of the batch share one transaction. If any insertOrThrow throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back every row, and false
            // is returned. A duplicate Id or a null line fails this way, since LogLine is NOT
            // NULL. Ids taken by a rolled-back batch are not handed out again.
            db.beginTransaction();

            // An empty array commits an empty transaction and still returns true. A null array
            // throws inside the try and returns false.
            for (int i = 0, len = logLines.length; i < len; i++) {
                String currLine = logLines[i];

                ContentValues contentValues = new ContentValues();
                contentValues.put("Id", getCurrIndex());
                contentValues.put("LogLine", currLine);

                db.insertOrThrow(LogLineDBHelper.LOG_LINE_TABLE_NAME, null, contentValues);
            }

            db.setTransactionSuccessful();
            flag = true;
        } catch (SQLiteConstraintException e) {
            android.util.Log.e(TAG, "主键重复", e);
        } catch (Exception e) {
            android.util.Log.e(TAG, "", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return flag;
    }


    /**
     * 写入日志
     */
    public void writeLogStream(BufferedWriter bufferedWriter) {
        if (!inited) {
            android.util.Log.w(TAG, "请先调用初始化接口 init()");
            return;
        }
        if (bufferedWriter == null) {
            android.util.Log.w(TAG, "writeLogStream: BufferedWriter 为空");
            return;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = loggerDBHelper.getReadableDatabase();
            // The query has no selection and no ORDER BY, so rows come back in whatever order
            // SQLite returns them.
            cursor = db.query(LogLineDBHelper.LOG_LINE_TABLE_NAME, LogLineDBHelper.LOG_LINE_COLUMNS, null, null, null, null, null);

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String line = cursor.getString(cursor.getColumnIndex("LogLine"));
                    bufferedWriter.write(line);
                    bufferedWriter.newLine();
                    // Flushing after each row pushes every line to the underlying stream as soon
                    // as it is read.
                    bufferedWriter.flush();
                }
            }
        } catch (Exception e) {
            // Any failure, including an IOException from the writer, is only logged. The caller is
            // not told, and the lines written so far stay in the writer.
            android.util.Log.e(TAG, "writeLogStream error: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

}
