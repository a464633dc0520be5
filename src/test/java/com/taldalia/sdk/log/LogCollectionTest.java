package com.taldalia.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.taldalia.helper.LoggerContentProvider;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LogRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogCollectionTest {

    /** The helper app answers `state`; the SDK's start (already run in this JVM) runs again. */
    private static Application startWithHelper(String state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggerContentProvider.state = state;
        Robolectric.setupContentProvider(LoggerContentProvider.class, LoggerContentProvider.AUTHORITY);
        Field inited = LogUtils.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(LogUtils.getInstance(), false);
        LogUtils.getInstance().init(app);
        return app;
    }

    private static int dbLines(Application app) {
        if (!app.getDatabasePath("logline.db").exists()) return 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("logline.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT LogLine FROM LogLineTable", null)) {
            return c.getCount();
        } catch (RuntimeException notYetCreated) {
            return 0;
        } finally {
            db.close();
        }
    }

    @Test
    public void collectedLinesAreUploadedOnceOnExit() throws Exception {
        StubServer.start();
        Application app = startWithHelper("collecting");
        for (int i = 0; i < 12; i++) TaldaLiaLog.d("collected line " + i);
        TrackLog.track(TrackLog.TRACK_AD_LOGIN, "tracked");
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && dbLines(app) < 10) {
            Thread.sleep(50);
        }
        assertEquals(10, dbLines(app));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LogUtils.getInstance().exit(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("日志上报确认", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前测试包体打包id为: 30001\n")); // the package's META-INF data
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !"上传成功".equals(ShadowToast.getTextOfLatestToast())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        List<String> lines = LogRoutes.uploadedLines;
        assertTrue(lines.get(0).startsWith("{"));
        for (int i = 0; i < 12; i++) {
            final String tail = "D TaldaLiaSDK--: collected line " + i;
            assertTrue("missing: " + tail, lines.stream().anyMatch(l -> l.endsWith(tail)));
        }
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("D TaldaLiaTrackLog: [ad_login] tracked")));

        assertFalse("offered again", LogUtils.getInstance().exit(activity));
    }

    @Test
    public void withoutCollectingExitGoesStraightOn() throws Exception {
        startWithHelper("idle");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LogUtils.getInstance().exit(activity));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
