/*
 * Measures memory on demand through the ActivityManager passed in, and keeps no state between
 * calls.
 */
package monitor;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Process;

import xcrash.utils.SystemMemory;

/**
 * The app's memory in MB: its total PSS as the ActivityManager reports it, or its resident size
 * from /proc/self/status where the ActivityManager reports none.
 */
public class MemorySampler {

    public static volatile MemorySampler instance;

    public float getMemoryUsage(ActivityManager activityManager) {
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[] {Process.myPid()});
        if (infos != null && infos.length > 0 && infos[0].getTotalPss() > 0) {
            // PSS comes in KB, so 204800 divides to 200 MB; a zero PSS, or an empty or null array,
            // falls through to the /proc reading.
            return infos[0].getTotalPss() / 1024f;
        }
        return SystemMemory.procValue("/proc/self/status", "VmRSS:") / 1024f;
    }
}
