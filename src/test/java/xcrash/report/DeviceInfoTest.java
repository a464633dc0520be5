package xcrash.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: DeviceInfo's standalone helpers, read from the app's own assets, manifest and device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void readsChannelSettingsMetaDataAndDeviceFacts() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1001", DeviceInfo.getEffectProjectId(context));
        assertEquals("7", DeviceInfo.getChannelValue(context, "TALDALIA_CHANNEL_DEALER"));
        assertEquals("", DeviceInfo.getChannelValue(context, "NO_SUCH_KEY"));
        assertNull(DeviceInfo.loadAssetProperties(context, "no_such.properties"));
        assertEquals(2001, DeviceInfo.getMetaDataInt(context, "LeLanProjectId"));
        assertEquals(0, DeviceInfo.getMetaDataInt(context, "NoSuchMeta"));

        assertEquals("Warning", DeviceInfo.toLogLevelName("W"));
        assertEquals("F", DeviceInfo.toLogLevelName("F"));
        assertArrayEquals(new String[]{"x", "y", "z"}, DeviceInfo.concatArrays(new String[]{"x"}, new String[]{"y", "z"}));

        assertEquals(context.getPackageName(), DeviceInfo.getAppIdentifier(context));
        assertTrue(DeviceInfo.getScreenResolution(context).matches("\\d+X\\d+"));
    }
}
