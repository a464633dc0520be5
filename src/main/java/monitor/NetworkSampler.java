/*
 * Reads cumulative byte counts on demand for the uid field, which the caller must set first.
 */
package monitor;

import android.net.TrafficStats;

/**
 * The app's network traffic so far, {received, sent} in KB, from TrafficStats for the app's uid; the
 * device's totals where the platform does not count per uid.
 */
public class NetworkSampler {

    public static volatile NetworkSampler instance;

    public int uid;

    public float[] getNetworkFlow() {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        // If either counter is unsupported, both switch to device totals, so the pair never mixes
        // sources; 2048 bytes report as 2.0 KB.
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            rx = TrafficStats.getTotalRxBytes();
            tx = TrafficStats.getTotalTxBytes();
        }
        return new float[] {rx / 1024f, tx / 1024f};
    }
}
