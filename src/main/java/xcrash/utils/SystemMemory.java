/*
 * Reports memory and storage figures from three sources: MemoryInfo from ActivityManager for RAM,
 * StatFs on the data directory for storage, and text lines of /proc files. Each private reader
 * turns a failure into zeros, so the public methods return 0 instead of throwing.
 */
package xcrash.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Memory and storage figures for reports: RAM and storage in bytes, the process's VmSize in kB.
 */
public class SystemMemory {

    public static long getAvailMemory(Context context) {
        // Each call makes a fresh MemoryInfo query, so getAvailMemory and getTotalMemory may read
        // different moments.
        return memoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getTotalInternalMemorySize() {
        return partition(Environment.getDataDirectory())[0];
    }

    public static long getAvailableInternalMemorySize() {
        return partition(Environment.getDataDirectory())[1];
    }

    /** The system's RAM from /proc/meminfo: [0] total, [1] free, in bytes. */
    public static long[] readSystem() {
        // /proc/meminfo lists kB, so multiplying by 1024 gives bytes: MemTotal 3903212 becomes
        // 3996889088. The file is read twice, once per key.
        return new long[]{procValue("/proc/meminfo", "MemTotal:") * 1024, procValue("/proc/meminfo", "MemFree:") * 1024};
    }

    /** The data partition: [0] total, [1] free, in bytes. */
    public static long[] readData() {
        return partition(Environment.getDataDirectory());
    }

    /** This process's virtual memory size (VmSize), in kB. */
    public static long getUsedVmSize() {
        return procValue("/proc/self/status", "VmSize:");
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        try {
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        } catch (Exception e) {
        }
        // If the query failed, the new MemoryInfo keeps its fields at 0, and callers return those
        // zeros.
        return info;
    }

    private static long[] partition(File path) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Block count times block size: 1000000 blocks of 4096 bytes give 4096000000 bytes.
            // The second figure counts only the available blocks.
            return new long[]{stat.getBlockCountLong() * stat.getBlockSizeLong(), stat.getAvailableBlocksLong() * stat.getBlockSizeLong()};
        } catch (Exception e) {
            return new long[]{0, 0};
        }
    }

    /** The number after key in a /proc file (in its unit, e.g. kB), 0 when unreadable. */
    public static long procValue(String file, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(key)) {
                    // For "VmSize:   123456 kB" the text after the key trims to "123456 kB", the
                    // split takes "123456" and the result is 123456. The first matching line wins,
                    // and a key with no number throws and yields 0.
                    return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]);
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
