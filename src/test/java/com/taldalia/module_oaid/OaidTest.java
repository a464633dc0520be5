package com.taldalia.module_oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.taldalia.sdk.EventHandler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    @Test
    public void afterConsentTheOaidModuleKeepsTheDevicesOaid() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        EventHandler.getInstance().onEvent(app, 991004, true, "", null);
        OaidOperateUtils oaid = OaidOperateUtils.getInstance(app);
        long end = System.currentTimeMillis() + 10000;
        while (oaid.getOaid().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((androidId + ":" + app.getPackageName()).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.substring(0, 8), oaid.getOaid().substring(0, 8));
        assertEquals(36, oaid.getOaid().length());
    }
}
