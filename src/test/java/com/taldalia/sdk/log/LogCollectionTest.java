/*
 * Tests the log pipeline behind LogUtils, TaldaLiaLog and TrackLog. LoggerContentProvider supplies
 * a state, and LogUtils.init is run again from the start for each test. While collecting, lines go
 * through WriteLogHelper's queue into the LogLineTable of logline.db, and a confirmed exit dialog
 * uploads them to the stub server's log routes. Tests watch the database row count, the toast, the
 * lines recorded by LogRoutes and the CPU time of the queue thread. They also check that exit
 * offers nothing when the state is idle, and that a denied storage permission is not requested
 * again.
 */
package com.taldalia.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.taldalia.helper.LoggerContentProvider;
import com.taldalia.sdk.log.utils.WriteLogHelper;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.util.Arrays;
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

    /** The helper app answers `state`; the SDK's start (already run in this JVM) runs again, as in a new process. */
    private static Application startWithHelper(String state) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoggerContentProvider.state = state;
        Robolectric.setupContentProvider(LoggerContentProvider.class, LoggerContentProvider.AUTHORITY);
        Field inited = LogUtils.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(LogUtils.getInstance(), false);
        LogUtils.getInstance().setAlreadyUpload(false);
        WriteLogHelper.getInstance().logQueue.clear();
        LogUtils.getInstance().init(app);
        return app;
    }

    /** Exit with storage granted, log `burst` lines, confirm the upload and wait for its toast; the uploaded lines. */
    private static List<String> uploadOnExit(Application app, int burst) throws Exception {
        // Both storage permissions are granted up front, so exit goes straight to the confirmation
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Exit returns true while it shows the dialog. The same call returns false once the upload
        // has happened.
        assertTrue(LogUtils.getInstance().exit(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("日志上报确认", shadowOf(dialog).getTitle().toString());
        // Only the start of the message is compared: a fixed first line holding the package id,
        // followed by further text.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("当前测试包体打包id为: 30001\n")); // the package's META-INF data
        // These lines are logged while the dialog is still open, so they must still reach the
        // upload that the click below starts.
        for (int i = 0; i < burst; i++) TaldaLiaLog.d("burst line " + i);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // The upload ends in a toast posted to the main thread, so each 50 ms round idles the
        // looper, for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !"上传成功".equals(ShadowToast.getTextOfLatestToast())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertFalse("offered again", LogUtils.getInstance().exit(activity));
        // The lines come from the static list that LogRoutes filled when the upload arrived.
        return LogRoutes.uploadedLines;
    }

    /**
     * Returns 0 in two cases: the database file does not exist yet, or the query throws because
     * the table has not been created. The database is opened read-only and closed in the finally
     * block.
     */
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

    /**
     * Thirteen lines are logged, but the database is expected to hold exactly 10 rows. The upload
     * must still contain all 12 plain lines and the tracked line, with its [ad_login] tag, all in
     * the "D tag: text" form.
     */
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

        List<String> lines = uploadOnExit(app, 0);
        // The first uploaded line must begin with "{", ahead of the log lines.
        assertTrue(lines.get(0).startsWith("{"));
        for (int i = 0; i < 12; i++) {
            final String tail = "D TaldaLiaSDK--: collected line " + i;
            assertTrue("missing: " + tail, lines.stream().anyMatch(l -> l.endsWith(tail)));
        }
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("D TaldaLiaTrackLog: [ad_login] tracked")));
    }

    @Test
    public void linesLoggedRightBeforeAndAfterAnUploadAreKept() throws Exception {
        StubServer.start();
        Application app = startWithHelper("collecting");
        List<String> lines = uploadOnExit(app, 1000);
        // All 1000 lines logged while the dialog was open must be in the upload.
        assertEquals(1000, lines.stream().filter(l -> l.contains(": burst line ")).count());

        // The row count after the upload is the baseline. Eleven new lines must then add exactly
        // 10 rows, so logging continues after an upload.
        int uploaded = dbLines(app);
        for (int i = 0; i < 11; i++) TaldaLiaLog.d("after the upload " + i);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && dbLines(app) == uploaded) {
            Thread.sleep(50);
        }
        assertEquals(uploaded + 10, dbLines(app));
    }

    @Test
    public void collectingLeavesNoThreadSpinning() throws Exception {
        // The queue thread is found by a stack frame from WriteLogHelper$LogQueueHandler, and
        // get() throws if no such thread exists. Over one second of waiting it may use under
        // 20,000,000 ns of CPU, which is 20 ms.
        startWithHelper("collecting");
        TaldaLiaLog.d("the log pipeline is running");
        Thread handler = Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("WriteLogHelper$LogQueueHandler")))
                .findFirst().get().getKey();
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        long cpu = mx.getThreadCpuTime(handler.getId());
        Thread.sleep(1000);
        long busy = mx.getThreadCpuTime(handler.getId()) - cpu;
        assertTrue("busy for " + busy / 1000000 + " ms of 1000", busy < 20000000L);
    }

    @Test
    public void aDeniedStoragePermissionIsNotAskedAgain() throws Exception {
        startWithHelper("collecting");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both permissions are reported as denied under request code 9975001. No new permission
        // request may follow.
        LogUtils.getInstance().onRequestPermissionsResult(activity, 9975001, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void withoutCollectingExitGoesStraightOn() throws Exception {
        // With the state "idle", exit must return false and show no dialog.
        startWithHelper("idle");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LogUtils.getInstance().exit(activity));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
