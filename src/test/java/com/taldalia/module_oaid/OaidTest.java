/*
 * Checks that once event 991004 has been raised, OaidOperateUtils ends up with a non-empty OAID
 * and ApplicationInformationUtils reports the same value. It also checks that the next
 * /device/devStr request sent by initServerDevStr carries that value as its oaid parameter. Both
 * the OAID and the request arrive asynchronously, so each step polls against a 10 s deadline.
 * Counting the earlier devStr requests first means the assertion reads only the request this test
 * triggered.
 */
package com.taldalia.module_oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fendavel.tools.ApplicationInformationUtils;
import com.taldalia.sdk.EventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    @Test
    public void afterConsentTheOaidIsKeptAndSentWithTheDevString() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        OaidOperateUtils.getInstance(null); // asked before consent, as the log packaging info does
        // The event is raised before getInstance(app), so the instance returned on the next line
        // must still pick up an OAID even though the earlier call passed a null context.
        EventHandler.getInstance().onEvent(app, 991004, true, "", null);
        OaidOperateUtils oaid = OaidOperateUtils.getInstance(app);
        // The OAID is delivered through posted main-thread work, so each 50 ms round idles the
        // main looper before checking again. The loop gives up after 10 s, and the assertion below
        // then reports the failure.
        for (long end = System.currentTimeMillis() + 10000; oaid.getOaid().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(oaid.getOaid().isEmpty());
        assertEquals(oaid.getOaid(), ApplicationInformationUtils.getInstance().getOaid());

        // Taking the count before the call locates the new request: with 2 earlier devStr
        // requests, the triggered one is at index 2.
        int sent = StubServer.received("/device/devStr").size();
        ApplicationInformationUtils.getInstance().initServerDevStr(app, null);
        // This loop only sleeps and never idles the main looper, so the devStr request must go out
        // without any main-thread work.
        for (long end = System.currentTimeMillis() + 10000; StubServer.received("/device/devStr").size() == sent && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(oaid.getOaid(), StubServer.received("/device/devStr").get(sent).params.get("oaid"));
    }
}
