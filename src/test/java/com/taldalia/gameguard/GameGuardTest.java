/*
 * Walks GameGuard through one session against the stub server. An empty key is ignored, and a real
 * key sends the init request and a true result to the GuardCb. setRoleInfo then schedules reports
 * at the interval from the fetched config, until unDataAcquisition stops them.
 * UnityPlayer.currentActivity points at a test activity whose SurfaceView counts touches, so the
 * test can check that touches recorded for the reports still reach the game.
 */
package com.taldalia.gameguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.sy.check.plugin.device.PluginState;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Risk control: init → GuardCb.onMsg; setRoleInfo → signed periodic reports; unDataAcquisition stops them. */
@RunWith(RobolectricTestRunner.class)
public class GameGuardTest {
    private static final String INIT = "/api/plugin/init";
    private static final String REPORT = "/api/plugin/report";

    @Test
    public void initThenRoleReportsAtTheConfigIntervalUntilStopped() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] gameTouches = {0};
        // The game's render surface: it must still get the touches the plugin records.
        activity.setContentView(new SurfaceView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                gameTouches[0]++;
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.currentActivity = activity;
        final List<Boolean> results = new ArrayList<>();
        GuardCb cb = results::add;

        // An empty key must send no init and never call the callback, even after the main looper
        // runs.
        GameGuard.init("", cb);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StubServer.received(INIT).isEmpty());
        assertTrue(results.isEmpty());

        GameGuard.init("guard-key", cb);
        StubServer.Request init = StubServer.await(INIT, 10000);
        assertNotNull(init);
        assertEquals("guard-key", init.params.get("appKey"));
        // Idling the main looper on each pass lets a result posted there reach the callback; the
        // loop gives up after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        // reportInterval is in seconds: the timestamp gap below is compared with interval × 1000
        // ms.
        long interval = PluginState.getInstance().config.reportInterval;
        assertTrue(interval > 0);

        // The config asks for a network: offline, no reports are scheduled.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameGuard.setRoleInfo("acc1", "role1", "Hero", "S1", "1", "{}");
        assertNull(PluginState.getInstance().timer);
        // The saved network info is restored before the calls that must schedule reports.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The text given here comes back in the reports as extraInfo.
        GameGuard.dataAcquisition("vip=3");
        // A second call (the role changed) replaces the reports of the first, not adds to them.
        GameGuard.setRoleInfo("acc1", "role1", "Hero", "S1", "1", "{}");
        GameGuard.setRoleInfo("acc1", "role2", "Hero", "S1", "1", "{}");
        long now = SystemClock.uptimeMillis();
        // A down at (100, 200) and an up 40 ms later: both must reach the SurfaceView, and the
        // first report lists actions 0 and 1 for them.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(2, gameTouches[0]);

        // Allows five seconds plus three intervals for the third report to arrive.
        for (long end = System.currentTimeMillis() + 5000 + interval * 3000; StubServer.received(REPORT).size() < 3
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        GameGuard.unDataAcquisition();
        List<StubServer.Request> reports = StubServer.received(REPORT);
        assertEquals(3, reports.size());
        // nickName carries the role id and phone the fourth argument (S1), so the reports come
        // from the second setRoleInfo call.
        assertEquals("role2", reports.get(0).params.get("nickName"));
        assertEquals("S1", reports.get(0).params.get("phone"));
        assertEquals("vip=3", reports.get(0).params.get("extraInfo"));
        assertTrue(reports.get(0).params.get("touches").contains("\"action\":0"));
        assertTrue(reports.get(0).params.get("touches").contains("\"action\":1"));
        // Touches are cleared once reported, so the second report has an empty list.
        assertEquals("[]", reports.get(1).params.get("touches"));
        // ts is in milliseconds; consecutive reports must be one interval apart, within 500 ms.
        long gap = Long.parseLong(reports.get(2).params.get("ts")) - Long.parseLong(reports.get(1).params.get("ts"));
        assertTrue("gap " + gap, Math.abs(gap - interval * 1000) < 500);

        // After unDataAcquisition, one more interval plus a second passes with no new report.
        Thread.sleep(interval * 1000 + 1000);
        assertEquals(3, StubServer.received(REPORT).size());
    }
}
