/*
 * Eager singleton. getCpuUsage reads the process's ticks and the system uptime, computes usage
 * against the values kept from the previous call, and then stores the new ones. It is synchronized
 * so that two callers cannot interleave that update.
 */
package monitor;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The app's CPU use in percent of all cores, from its CPU time in /proc/self/stat over the time
 * since the previous read (the first read covers the process's whole life).
 */
public class CpuSampler {

    private static final CpuSampler INSTANCE = new CpuSampler();

    /** Clock ticks per second of the times in /proc (USER_HZ, 100 on Linux and Android). */
    private static final float TICKS_PER_SECOND = 100f;

    private long lastBusyTicks;

    /**
     * Uptime in ticks at the previous read; -1 means no read yet, so the process start time is
     * used instead.
     */
    private float lastUptimeTicks = -1;

    public static CpuSampler getInstance() {
        return INSTANCE;
    }

    public synchronized float getCpuUsage() {
        try {
            String stat = readLine("/proc/self/stat");
            // Fields after the command name: state is field 3, utime 14, stime 15, starttime 22.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            // After cutting at the last ')', since the name may hold spaces or parentheses, the
            // index is the field number minus 3: utime and stime are 11 and 12, and starttime is
            // 19.
            long busy = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            float uptime = Float.parseFloat(readLine("/proc/uptime").split(" ")[0]) * TICKS_PER_SECOND;
            float since = lastUptimeTicks < 0 ? Long.parseLong(fields[19]) : lastUptimeTicks;
            // Example with 4 cores: busy time rising 60 ticks over 200 ticks of uptime gives
            // 60*100/200/4 = 7.5; no elapsed time gives 0 instead of dividing by zero.
            float usage = uptime > since
                ? (busy - lastBusyTicks) * 100f / (uptime - since) / Runtime.getRuntime().availableProcessors() : 0;
            lastBusyTicks = busy;
            lastUptimeTicks = uptime;
            return usage;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String readLine(String path) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }
}
