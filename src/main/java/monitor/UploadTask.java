/*
 * Runnable holding one set of samples fixed at construction. run posts them, with the user id, the
 * game info and the pending timings, to the session's upload path, and records the outcome in the
 * shared uploadResult flag.
 */
package monitor;

import android.text.TextUtils;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.utils.Logger;

/**
 * Sends the latest samples under the session, with the game's info and the finished timings; sets
 * the session's uploadResult. Nothing is sent without a session.
 */
public class UploadTask implements Runnable {

    private final SessionManager sessionManager;
    private final String battery;
    private final float cpu;
    private final float memory;
    private final float[] networks;
    private final String gameInfo;

    public UploadTask(SessionManager sessionManager, String battery, float cpu, float memory, float[] networks,
        String gameInfo) {
        this.sessionManager = sessionManager;
        this.battery = battery;
        this.cpu = cpu;
        this.memory = memory;
        this.networks = networks;
        this.gameInfo = gameInfo;
    }

    @Override
    public void run() {
        // Read once, so the emptiness check and the post use the same id even if init changes it
        // meanwhile.
        String sessionId = sessionManager.sessionId;
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        try {
            // A null networks array sends empty strings for both net fields; otherwise index 0 is
            // the received total and index 1 the sent total.
            sessionManager.post("/perf/upload", "session_id", sessionId, "user_id",
                PerformanceDataManager.getInstance().getUserId(), "cpu", String.valueOf(cpu), "memory",
                String.valueOf(memory), "battery", battery, "net_rx", networks == null ? "" : String.valueOf(networks[0]),
                "net_tx", networks == null ? "" : String.valueOf(networks[1]), "game_info", gameInfo, "timings",
                TimingTracker.getInstance().take());
            sessionManager.uploadResult = true;
        } catch (Exception e) {
            Logger.log("UploadTask", "run", e.toString());
            // Any failure, including a non-200 answer, is logged and marks the upload as failed.
            sessionManager.uploadResult = false;
        }
    }
}
