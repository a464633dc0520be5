/*
 * Checks that device queries answer a fixed text while the consent flag is false, and real values
 * after an onEvent call. It then checks that a server-issued dev_str gets stored. The consent flag
 * is reset by reflection and ANDROID_ID is set before the event. Device type is compared before
 * and after an emulator-like fingerprint. The stored preference is polled while main-thread work
 * runs, then the server request and the use of the stored value by HttpMap are checked.
 */
package com.fendavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.fendavel.tools.ApplicationInformationUtils;
import com.fendavel.tools.deviceStr.HttpMap;
import com.obmelor.cahx.GameMainActivity;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoJobTest {
    @Test
    public void deviceQueriesWaitForConsentAndConsentFetchesTheServerDevString() throws Exception {
        StubServer.start();
        GameMainActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        Field agreed = ApplicationInformationUtils.class.getDeclaredField("privacyAgreed");
        agreed.setAccessible(true);
        agreed.setBoolean(ApplicationInformationUtils.getInstance(), false); // consent from earlier tests
        assertEquals("协议未被同意", game.GetDevicdId());

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        EventHandler.getInstance().onEvent(game, 991004, true, "", null);
        assertEquals("a1b2c3d4e5f60718", game.GetDevicdId()); // the server URL setting is not one of the dev-string hosts
        assertEquals(Build.BRAND + " " + Build.MODEL, game.GetDeviceType());
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/AE3A/1:userdebug/test-keys");
        // With an emulator-like fingerprint, GetDeviceType returns a fixed label instead of brand
        // and model.
        assertEquals("模拟器", game.GetDeviceType());

        String stored = "";
        // Polls every 50 ms for up to 10 s. Idling the main looper each round lets work posted to
        // the main thread run before the preference is read again.
        for (long end = System.currentTimeMillis() + 10000; stored.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            stored = (String) SharedPreferencesUtils.getParam(game, "dev_str", "");
        }
        assertTrue(stored, stored.startsWith("ds"));
        // Requires the stub server to have received the devStr request carrying a sign parameter.
        assertNotNull(StubServer.await("/device/devStr", 1000).params.get("sign"));
        assertEquals(stored, HttpMap.getInstance().createHashMap(null, game).get("dev_str"));
    }
}
