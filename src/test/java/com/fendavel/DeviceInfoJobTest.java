package com.fendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.deviceStr.IDevStrListener;
import com.obmelor.cahx.GameMainActivity;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {
    @Test
    public void deviceQueriesWaitForConsentAndTheDevStringComesFromTheServer() throws Exception {
        StubServer.start();
        GameMainActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        Field agreed = ApplicationInformationUtils.class.getDeclaredField("privacyAgreed");
        agreed.setAccessible(true);
        agreed.setBoolean(ApplicationInformationUtils.getInstance(), false); // consent from earlier tests
        assertEquals("协议未被同意", game.GetDevicdId());

        EventHandler.getInstance().onEvent(game, 991004, true, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", game.GetDevicdId()); // the server URL setting is not one of the dev-string hosts
        assertEquals(Build.BRAND + " " + Build.MODEL, game.GetDeviceType());

        final String[] answer = new String[1];
        ApplicationInformationUtils.getInstance().initServerDevStr(game, new IDevStrListener() {
            @Override
            public void onSuccess(String devStr) {
                answer[0] = devStr;
            }

            @Override
            public void onFailed(String msg) {
                answer[0] = "failed " + msg;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        StubServer.Request sent = StubServer.await("/device/devStr", 1000);
        assertNotNull(sent.params.get("sign"));
        assertTrue(answer[0], answer[0].startsWith("ds"));
        assertEquals(answer[0], SharedPreferencesUtils.getParam(game, "dev_str", ""));
    }
}
