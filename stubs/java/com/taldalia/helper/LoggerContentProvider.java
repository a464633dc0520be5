// Stand-in for the log helper app's provider (a separate program, not in the tree): answers
// content://com.taldalia.helper.LoggerContentProvider/state with one row (Id, LogState).
// A test or the start command registers it (register(state), with the host's content resolver:
// Robolectric's, reached by name) and sets `state` ("collecting" switches collection on; the SDK reads
// it once, at its start); its default is the system property taldalia.helper.logState, else "closed".
package com.taldalia.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class LoggerContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.taldalia.helper.LoggerContentProvider";

    public static volatile String state = System.getProperty("taldalia.helper.logState", "closed");

    /** Installs the helper on the host with the given state. */
    public static void register(String newState) throws Exception {
        state = newState;
        Class.forName("org.robolectric.shadows.ShadowContentResolver")
                .getMethod("registerProviderInternal", String.class, ContentProvider.class)
                .invoke(null, AUTHORITY, new LoggerContentProvider());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Id", "LogState"});
        if ("state".equals(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{1, state});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
