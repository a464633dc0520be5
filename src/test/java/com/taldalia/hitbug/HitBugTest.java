/*
 * Tests the HitBug crash monitor against the stub server, in method-name order. a_ sends an init
 * without the signing secret and checks that the refusal turns off reporting, error reports and
 * the Unity OnMsg. b_ leaves a crash log and an ANR log of an earlier run in the cache and expects
 * a successful init to report both, delete them and tell Unity. c_ checks how error messages are
 * turned into requests. Printed captures what reaches Unity, and errorReport waits for the request
 * at a given index.
 */
package com.taldalia.hitbug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.CrashRoutes;
import stubserver.StubServer;
import testsupport.Printed;
import xcrash.report.ReportManager;
import xcrash.utils.CrashJsonUtils;

/** Crash monitor through HitBug. Singletons keep their state, so the refused init runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HitBugTest {
    @Rule
    public final Printed printed = new Printed();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void a_refusedInitTurnsReportingOff() throws Exception {
        // The meta-data is edited in the package manager's own package info, so HitBug reads the
        // changed values.
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        String secret = meta.getString("EffectSecret");
        meta.remove("EffectSecret"); // the init goes out unsigned
        try {
            HitBug.setDomainName("crash.example");
            HitBug.init();
            StubServer.Request init = StubServer.await(CrashRoutes.INIT, 10000);
            assertNotNull(init);
            // The init is still sent, but with an empty sign.
            assertEquals("", init.params.get("sign"));
            // Gives the refusal time to take effect before the checks that reporting is off and
            // that Unity got no OnMsg.
            Thread.sleep(1000);
            assertFalse(ReportManager.getInstance().isEnabled());
            assertFalse(ReportManager.getInstance().isErrorReportAllowed());
            assertFalse(unity().contains("HitBug.OnMsg"));
            HitBug.sendErrorMsg("Refused", "not sent", "at Game.Update()");
            // After a refused init, sendErrorMsg sends nothing to the error route within a second.
            assertNull(StubServer.await(CrashRoutes.ERROR, 1000));
        } finally {
            // Puts the secret back, so later inits are signed.
            meta.putString("EffectSecret", secret);
        }
    }

    @Test
    public void b_initSendsOnMsgAndReportsTheLogsOfAPreviousCrashAndANR() throws Exception {
        // A crash of the previous run: the log xCrash wrote, with the snapshot taken at crash time.
        File log = new File(activity.getCacheDir(), "tombstone_00001714557930000000_1.0__hcmix.cahx.obmelor.com.java.xcrash");
        try (FileOutputStream w = new FileOutputStream(log)) {
            // The start and crash times in this header are 5 min 30 s apart, which the report must
            // give as use_duration 330.
            w.write(("*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
                    + "Tombstone maker: 'xCrash 3.1.0'\nCrash type: 'java'\n"
                    + "Start time: '2024-05-01T10:00:00.000+0000'\nCrash time: '2024-05-01T10:05:30.000+0000'\n"
                    + "App ID: 'hcmix.cahx.obmelor.com'\nApp version: '1.0'\n"
                    + "pid: 4321, tid: 4321, name: main  >>> hcmix.cahx.obmelor.com <<<\n\n"
                    + "java stacktrace:\njava.lang.IllegalStateException: boom\n\tat com.obmelor.cahx.Game.run(Game.java:7)\n\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // An ANR of the previous run whose thread text is short.
        File anr = new File(activity.getCacheDir(), "tombstone_00001714557940000000_1.0__hcmix.cahx.obmelor.com.anr.xcrash");
        try (FileOutputStream w = new FileOutputStream(anr)) {
            w.write(("*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\nCrash type: 'anr'\n\n"
                    + "--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\nsuspend all histogram:\tSum: 1ms\n"
                    + "+++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++ +++\n").getBytes(StandardCharsets.UTF_8));
        }
        // Account and custom field are set before insertToFile takes its snapshot for the log;
        // switching the account afterwards shows the report uses acc-crash from the snapshot, not
        // the current account.
        HitBug.setAccount("acc-crash");
        HitBug.sendCustomMsg("roleLevel", "30", "等级");
        CrashJsonUtils.getInstance().insertToFile(log.getPath(), activity.getApplication());
        HitBug.setAccount("acc-now");

        // The ANR is sent to the error route, so its index is taken from this count.
        int before = StubServer.received(CrashRoutes.ERROR).size();
        HitBug.setDomainName("crash.example");
        HitBug.init();
        StubServer.Request report = StubServer.await(CrashRoutes.CRASH, 15000);
        assertNotNull(report);
        JSONObject json = new JSONObject(report.text());
        // Exception names in the crash body are URL-encoded.
        assertEquals(URLEncoder.encode("java.lang.IllegalStateException", "UTF-8"), json.getString("singular_name"));
        assertEquals("1", json.getString("singular_type"));
        assertEquals("acc-crash", json.getString("account_id"));
        assertEquals("2001", json.getString("game_id"));
        assertFalse(json.getString("sign").isEmpty());
        assertEquals("330", json.getJSONObject("detail_info").getString("use_duration"));
        assertTrue(json.getJSONArray("expand").toString().contains("\"key\":\"roleLevel\",\"value\":\"30\""));
        // The short ANR log is reported with the name Anr error, also URL-encoded.
        assertEquals(URLEncoder.encode("Anr error", "UTF-8"), new JSONObject(errorReport(before).text()).getString("singular_name"));
        // Polls up to five seconds for both logs to be deleted after sending.
        for (long end = System.currentTimeMillis() + 5000; (log.exists() || anr.exists()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertFalse(log.exists());
        assertFalse(anr.exists());
        assertTrue(ReportManager.getInstance().isErrorReportAllowed());
        // OnMsg(1) reaches Unity only after an accepted init.
        assertTrue(unity().contains("[unity] HitBug.OnMsg(1)"));
    }

    @Test
    public void c_errorMessagesReachTheErrorEndpointWithTheFieldsGiven() throws Exception {
        // Runs init again if reporting is still off, as when this test runs on its own, and waits
        // for OnMsg.
        if (!ReportManager.getInstance().isEnabled()) {
            HitBug.init();
            for (long end = System.currentTimeMillis() + 10000; !unity().contains("HitBug.OnMsg") && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
        }
        int before = StubServer.received(CrashRoutes.ERROR).size();
        HitBug.sendCustomMsg("serverID", "s-7", "区服");
        // The stack text is split on newlines into the stacks array: two lines give two entries.
        HitBug.sendErrorMsg("NullReferenceException", "Object reference not set", "at Game.Update()\nat Game.Loop()");
        JSONObject first = new JSONObject(errorReport(before).text());
        assertEquals("NullReferenceException", first.getString("singular_name"));
        // The message goes out URL-encoded in singular_explain.
        assertEquals(URLEncoder.encode("Object reference not set", "UTF-8"), first.getString("singular_explain"));
        JSONArray stacks = first.getJSONArray("origin_stacks").getJSONObject(0).getJSONArray("stacks");
        assertEquals(2, stacks.length());
        assertEquals("at Game.Loop()", stacks.getString(1));
        assertTrue(first.getJSONArray("expand").toString().contains("\"key\":\"serverID\",\"value\":\"s-7\",\"name\":\"区服\""));
        // The three-argument form sends no singular_type; the four-argument form below sends its
        // last argument as given.
        assertFalse(first.has("singular_type"));

        HitBug.sendErrorMsg("IndexOutOfRange", "index 3", "at Bag.Get()", "LogException");
        JSONObject second = new JSONObject(errorReport(before + 1).text());
        assertEquals("IndexOutOfRange", second.getString("singular_name"));
        assertEquals("LogException", second.getString("singular_type"));
    }

    private static StubServer.Request errorReport(int index) throws InterruptedException {
        // Polls every 50 ms for up to ten seconds until the list has more than index entries, then
        // returns the one at index.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (StubServer.received(CrashRoutes.ERROR).size() > index) return StubServer.received(CrashRoutes.ERROR).get(index);
        }
        throw new AssertionError("no error report " + index);
    }

    private String unity() {
        return printed.text();
    }
}
