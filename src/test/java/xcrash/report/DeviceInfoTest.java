/*
 * Checks DeviceInfo's static helpers under Robolectric against the test app's own assets, manifest
 * meta-data and simulated device. A second test checks its foreground check against an
 * ActivityManager state built by hand.
 */
package xcrash.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** DeviceInfo's standalone helpers, read from the app's own assets, manifest and device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void readsChannelSettingsMetaDataAndDeviceFacts() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1001", DeviceInfo.getEffectProjectId(context));
        assertEquals("7", DeviceInfo.getChannelValue(context, "TALDALIA_CHANNEL_DEALER"));
        // An absent channel key gives an empty string, not null, while an absent asset file gives
        // null from loadAssetProperties.
        assertEquals("", DeviceInfo.getChannelValue(context, "NO_SUCH_KEY"));
        assertNull(DeviceInfo.loadAssetProperties(context, "no_such.properties"));
        assertEquals(2001, DeviceInfo.getMetaDataInt(context, "LeLanProjectId"));
        // Meta-data missing from the manifest reads as 0, so callers can't tell an absent entry
        // from one set to 0.
        assertEquals(0, DeviceInfo.getMetaDataInt(context, "NoSuchMeta"));

        assertEquals("Warning", DeviceInfo.toLogLevelName("W"));
        // Only known level letters are expanded, as "W" is to "Warning" above; any other letter,
        // such as "F", comes back unchanged.
        assertEquals("F", DeviceInfo.toLogLevelName("F"));
        assertArrayEquals(new String[]{"x", "y", "z"}, DeviceInfo.concatArrays(new String[]{"x"}, new String[]{"y", "z"}));

        assertEquals(context.getPackageName(), DeviceInfo.getAppIdentifier(context));
        // The resolution is written as width, a capital X, then height, all digits, with no
        // spaces.
        assertTrue(DeviceInfo.getScreenResolution(context).matches("\\d+X\\d+"));
    }

    @Test
    public void theAppIsInTheBackgroundWhileItsOwnTaskIsStillListed() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, "com.obmelor.cahx.GameMainActivity");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        // The task list still names the app's own activity, yet the process is marked cached, so
        // the check must go by the process's importance and not by the task alone.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        assertFalse(DeviceInfo.isAppInForeground(context));
    }
}
