/*
 * Checks that CrashHandler, once initialised, reports an uncaught exception from a worker thread
 * to the crash route and then passes the same throwable on to the previous default handler. The
 * test installs its own recording handler first and restores the real one in finally, so other
 * tests keep theirs.
 */
package com.taldalia.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LogRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void workerCrashIsReportedThenHandedToThePreviousHandler() throws Exception {
        StubServer.start();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handed = new AtomicReference<>();
        CountDownLatch passedOn = new CountDownLatch(1);
        // Installed before init so that CrashHandler chains to it; the latch opens when it
        // receives the throwable.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            handed.set(e);
            passedOn.countDown();
        });
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), "9.9.9", false);
            int before = StubServer.received(LogRoutes.CRASH).size();
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker boom", new ArithmeticException("root cause"));
            }, "crash-worker");
            worker.start();

            // Polls for up to ten seconds until the crash route has more requests than before the
            // worker started.
            long end = System.currentTimeMillis() + 10000;
            while (StubServer.received(LogRoutes.CRASH).size() == before && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            StubServer.Request report = StubServer.await(LogRoutes.CRASH, 0);
            assertNotNull("no crash report reached the server", report);
            assertEquals("psdk", report.params.get("product_name"));
            // The data parameter is JSON whose inner data array holds the record; its stack text
            // must include the cause, and its extension the version given to init.
            JSONObject record = new JSONObject(report.params.get("data")).getJSONArray("data").getJSONObject(0);
            assertTrue(record.getString("error_message").contains("worker boom"));
            assertTrue(record.getString("error_stack").contains("root cause"));
            assertTrue(record.getString("extension").contains("9.9.9"));

            assertTrue("not handed on", passedOn.await(10, TimeUnit.SECONDS));
            assertEquals("worker boom", handed.get().getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
