/*
 * Checks that a monitor report refused by the server is saved in SharedPreferences under its
 * timestamp, and that raising event 991004 resends it and removes the saved entry. The MonitorLog
 * statics are reset first, and the /sdk/monitor route is swapped for one that answers 503, then
 * restored before the resend. awaitCount polls the server's request list, and indexes from the
 * starting count single out the refused report and its resend.
 */
package com.taldalia.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.taldalia.sdk.EventHandler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorLogTest {
    private static final String MONITOR = "/sdk/monitor";

    private static void setStatic(String name, Object value) throws Exception {
        Field f = MonitorLog.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Polls for up to 10 s and then returns the list whatever its size, so a list that is too
     * short fails later at get().
     */
    private static List<StubServer.Request> awaitCount(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (StubServer.received(MONITOR).size() < count && System.currentTimeMillis() < end) Thread.sleep(50);
        return StubServer.received(MONITOR);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusedReportIsKeptAndResentAfterConsent() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Statics outlive earlier tests in this JVM: this run's preferences, no throttle from before.
        SharedPreferences sp = app.getSharedPreferences("MonitorLog", Context.MODE_PRIVATE);
        // lastCallTime is set to 0 so the report below is not held back by a call made in an
        // earlier test.
        setStatic("sharedPreferences", sp);
        setStatic("lastCallTime", 0L);
        // The real handler is read from the private ROUTES map so that it can be restored. Until
        // then, every monitor request is refused with 503.
        Field routes = StubServer.class.getDeclaredField("ROUTES");
        routes.setAccessible(true);
        StubServer.Handler real = ((Map<String, StubServer.Handler>) routes.get(null)).get(MONITOR);
        StubServer.route(MONITOR, request -> {
            throw new StubServer.Refusal(503, "{\"code\":503}");
        });
        int before = StubServer.received(MONITOR).size();
        try {
            // The report goes out at level "2". Its timestamp parameter is the key expected in the
            // preferences once the refusal arrives.
            MonitorLog.saveHttpException("http://localhost:18080/pay/getOrderID", "appID=1", "HTTP 500");
            List<StubServer.Request> got = awaitCount(before + 1);
            StubServer.Request refused = got.get(before);
            assertEquals("2", refused.params.get("level"));
            String key = refused.params.get("timestamp");
            long end = System.currentTimeMillis() + 5000;
            while (!sp.contains(key) && System.currentTimeMillis() < end) Thread.sleep(50);
            assertTrue("refused report not kept", sp.contains(key));
        } finally {
            // The real handler is restored before the event, so the resend is accepted.
            StubServer.route(MONITOR, real);
        }

        EventHandler.getInstance().onEvent(app, 991004, true, "agreed", null);
        List<StubServer.Request> got = awaitCount(before + 2);
        StubServer.Request resent = got.get(before + 1);
        // The resend must carry the same timestamp and message as the refused report.
        assertEquals(got.get(before).params.get("timestamp"), resent.params.get("timestamp"));
        assertEquals(got.get(before).params.get("message"), resent.params.get("message"));
        long end = System.currentTimeMillis() + 5000;
        while (sp.contains(resent.params.get("timestamp")) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertFalse("resent report still kept", sp.contains(resent.params.get("timestamp")));
    }
}
