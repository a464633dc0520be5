/*
 * Drives the PerformanceDataManager singleton against a local StubServer under Robolectric.
 * initConfig opens a session, and the message its Completion returns is the session id that later
 * uploads carry. start then samples on a handler thread, and tag timings, game info, expand values
 * and stop each lead to server requests. The helpers handle the asynchronous parts: init blocks on
 * a latch until the Completion fires, run advances the main looper in step with wall-clock time,
 * and count reads how many requests a path has received. The singleton and the server persist
 * across tests, so tests compare counts taken before an action rather than absolute totals.
 */
package com.sy.perfermence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.sy.perfermence.callback.Completion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import monitor.NetworkSampler;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PerformanceDataManagerTest {
    /**
     * Shared instance: every test calls initConfig on it again, so state from earlier sessions can
     * carry over.
     */
    private final PerformanceDataManager pdm = PerformanceDataManager.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs initConfig and waits for its Completion; returns {success, msg}. */
    private Object[] init(String appId) throws Exception {
        // Slot 0 holds the success flag and slot 1 the message, which on success is the session
        // id.
        final Object[] got = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        pdm.initConfig(app, appId, "device-7", "1.2.3", new Completion() {
            @Override
            public void callBack(boolean success, String msg) {
                got[0] = success;
                got[1] = msg;
                done.countDown();
            }
        });
        // Fails the test if initConfig never calls back within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return got;
    }

    /** Lets the sampling thread's delayed messages come due, in step with real time. */
    private static void run(long millis) throws Exception {
        // Idles the main looper in 50 ms slices and sleeps 50 ms after each one, so messages
        // posted with real-time delays come due; run(2500) makes about fifty passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static int count(String path) {
        return StubServer.received(path).size();
    }

    @Test
    public void sessionSamplesTimingsAndGameInfoReachTheServer() throws Exception {
        // Level 114 of scale 200 is expected back as 57 percent, and temperature 315 in tenths of
        // a degree as 31.5.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 114)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        app.sendStickyBroadcast(battery);
        // 3072 received and 1024 sent bytes are expected as net_rx "3.0" and net_tx "1.0", that
        // is, in units of 1024 bytes.
        ShadowTrafficStats.setTotalRxBytes(3072);
        ShadowTrafficStats.setTotalTxBytes(1024);

        Object[] result = init("1001");
        assertEquals(true, result[0]);
        StubServer.Request start = StubServer.await("/perf/session/start", 100);
        assertEquals("device-7", start.params.get("device_id"));
        // On success the message is the 16-character session id, which the final upload must
        // repeat as session_id.
        assertEquals(16, ((String) result[1]).length());

        pdm.setUserId("u42");
        pdm.start();
        // Lets at least one sampling cycle run, so the upload sent on stop has cpu, memory and
        // battery values.
        run(2500);
        pdm.beginWithTag("boss");
        pdm.endWithTag("boss");
        // Counted just before insertGameInfo, so the game-info upload lands at index before and
        // the upload sent on stop at before + 1.
        int before = count("/perf/upload");
        pdm.insertGameInfo("level=3", r -> { });
        pdm.stop();
        // Waits up to five seconds (100 passes of 50 ms) for both uploads.
        for (int i = 0; i < 100 && count("/perf/upload") < before + 2; i++) Thread.sleep(50);

        StubServer.Request info = StubServer.received("/perf/upload").get(before);
        assertEquals("level=3", info.params.get("game_info"));
        // The game-info upload also carries the timing recorded between beginWithTag and
        // endWithTag.
        assertEquals("boss", new JSONArray(info.params.get("timings")).getJSONObject(0).getString("tag"));
        StubServer.Request last = StubServer.received("/perf/upload").get(before + 1);
        assertEquals(result[1], last.params.get("session_id"));
        assertEquals("u42", last.params.get("user_id"));
        assertTrue(Float.parseFloat(last.params.get("cpu")) > 0);
        assertTrue(Float.parseFloat(last.params.get("memory")) > 0);
        JSONObject batteryData = new JSONObject(last.params.get("battery"));
        assertEquals(57, batteryData.getInt("level"));
        assertEquals(31.5, batteryData.getDouble("temperature"), 0.01);
        assertEquals("3.0", last.params.get("net_rx"));
        assertEquals("1.0", last.params.get("net_tx"));
    }

    @Test
    public void expandIsReportedOncePerSession() throws Exception {
        assertEquals(true, init("1001")[0]);
        pdm.start();
        int before = count("/perf/expand");
        // Only the first setExpand of a session reaches /perf/expand; the vip=2 call below must
        // not add a request.
        pdm.setExpand("vip=1");
        assertNotNull(StubServer.await("/perf/expand", 5000));
        for (int i = 0; i < 100 && count("/perf/expand") == before; i++) Thread.sleep(50);
        // The pause puts more than a second between calls, so the single request cannot be put
        // down to calls arriving too close together.
        Thread.sleep(1100);
        pdm.setExpand("vip=2");
        Thread.sleep(500);
        assertEquals(before + 1, count("/perf/expand"));

        // A fresh init starts a new session, after which setExpand is reported again under the new
        // session id.
        Object[] next = init("1001");
        Thread.sleep(1100);
        pdm.setExpand("vip=3");
        for (int i = 0; i < 100 && count("/perf/expand") == before + 1; i++) Thread.sleep(50);
        StubServer.Request again = StubServer.received("/perf/expand").get(before + 1);
        assertEquals(next[1], again.params.get("session_id"));
        assertEquals("vip=3", again.params.get("expand"));
        pdm.stop();
    }

    @Test
    public void refusedSessionMakesEveryLaterCallDoNothing() throws Exception {
        // An empty app id gets the session refused, with a message containing 400.
        Object[] result = init("");
        assertEquals(false, result[0]);
        assertTrue(String.valueOf(result[1]).contains("400"));
        // These counts must be unchanged after every later call, which shows that none of those
        // calls sends anything.
        int uploads = count("/perf/upload");
        int expands = count("/perf/expand");
        final boolean[] answered = new boolean[1];
        pdm.start();
        pdm.beginWithTag("t");
        pdm.setExpand("vip=1");
        // The insertGameInfo callback must still run, even though nothing is uploaded.
        pdm.insertGameInfo("x", r -> answered[0] = true);
        pdm.stop();
        run(1500);
        // isStart is static, and start must not set it for a refused session.
        assertFalse(PerformanceDataManager.isStart);
        assertTrue(answered[0]);
        assertEquals(uploads, count("/perf/upload"));
        assertEquals(expands, count("/perf/expand"));
    }

    @Test
    public void stopWhileTheSamplerHandlesAMessageLeavesItsThreadAlive() throws Exception {
        assertEquals(true, init("1001")[0]);
        final Throwable[] died = new Throwable[1];
        Thread sampler = null;
        // Clearing the static instance makes start build a new sampler, so its thread reaches the
        // class lock that this block holds.
        NetworkSampler.instance = null;
        synchronized (NetworkSampler.class) {
            // The network sample waits here, in its handler, while stop runs.
            pdm.start();
            // Polls up to 100 times for a thread named handler-thread in BLOCKED state, which
            // means it is waiting on the lock held here.
            for (int i = 0; i < 100 && sampler == null; i++) {
                run(50);
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.getName().equals("handler-thread") && t.getState() == Thread.State.BLOCKED) sampler = t;
                }
            }
            // Records any exception that would end the sampler thread once stop has run and the
            // lock is released.
            sampler.setUncaughtExceptionHandler((t, e) -> died[0] = e);
            pdm.stop();
        }
        // After the lock is released, the held message finishes; died must stay null, so the
        // thread survived stop.
        sampler.join(5000);
        assertNull(died[0]);
    }

    @Test
    public void switchingActivitiesKeepsTheAppInFront() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(true, init("1001")[0]);
        // Pausing the first activity before the second starts, then stopping the first, follows
        // the order of a normal switch, and the app must count as in front throughout.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertTrue(pdm.isFront());
        // With no started activity left, the app is in the background.
        second.pause().stop();
        assertFalse(pdm.isFront());
        second.restart().resume();
    }
}
