package monitor;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The app's memory in MB: its total PSS as the ActivityManager reports it, or its resident size
 * from /proc/self/status where the ActivityManager reports none.
 */
public class MemorySampler {

    public static volatile MemorySampler instance;

    public float getMemoryUsage(ActivityManager activityManager) {
        Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[] {Process.myPid()});
        if (infos != null && infos.length > 0 && infos[0].getTotalPss() > 0) {
            return infos[0].getTotalPss() / 1024f;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            for (String line; (line = reader.readLine()) != null;) {
                if (line.startsWith("VmRSS:")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) / 1024f;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
