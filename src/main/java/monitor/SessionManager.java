/*
 * Eager singleton holding the performance session's id and upload flags, which UploadTask shares
 * through the public volatile fields and the package-level post. init clears the id, then starts a
 * session on the thread pool and reports the outcome to the Completion. reportExpand posts under
 * the id that is current at call time. post builds a form from name/value pairs and throws on any
 * non-200 answer.
 */
package monitor;

import android.os.Build;
import android.text.TextUtils;

import com.fendavel.tools.utils.net.HttpAnswer;
import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.utils.ConfigManager;
import com.sy.perfermence.utils.Logger;
import com.sy.perfermence.utils.ThreadPool;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The performance session with the server: init asks for a session id; the uploads and the expand
 * report go under it. Without a session id nothing is sent.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";

    private static final SessionManager INSTANCE = new SessionManager();

    public volatile String sessionId = "";

    /** Whether the last upload was accepted. */
    public volatile boolean uploadResult = false;

    /** Whether this session's expand value has been reported. */
    public volatile boolean isUpload = false;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void init(final String extraAppId, final String deviceId, final String gameVersion,
        final Completion completion) {
        // Cleared before the request, so uploads that run meanwhile see no session and send
        // nothing, and the new session's expand starts out unreported.
        sessionId = "";
        isUpload = false;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = post("/perf/session/start", "app_id", extraAppId, "device_id", deviceId,
                        "game_version", gameVersion, "package",
                        PerformanceDataManager.getInstance().getContext().getPackageName(), "os",
                        Build.VERSION.RELEASE, "model", Build.MODEL);
                    // optString gives an empty id when the answer lacks session_id, and the
                    // callback then reports failure.
                    sessionId = answer.optString("session_id");
                    Logger.log(TAG, "init", "sessionId: " + sessionId);
                    completion.callBack(!TextUtils.isEmpty(sessionId), sessionId);
                } catch (Exception e) {
                    Logger.log(TAG, "init", e.toString());
                    // Network errors, non-200 answers and bad JSON all land here; the callback's
                    // second argument is then the error message, not an id.
                    completion.callBack(false, e.getMessage());
                }
            }
        });
    }

    public void reportExpand(final String expand) {
        // Captured on the calling thread, so the post uses the id that was current at the call.
        final String session = sessionId;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/perf/expand", "session_id", session, "expand", expand);
                    // Marked as reported only if no init replaced the session during the post;
                    // otherwise the new session stays unreported.
                    isUpload = session.equals(sessionId);
                } catch (Exception e) {
                    Logger.log(TAG, "reportExpand", e.toString());
                }
            }
        });
    }

    /** Posts the name/value pairs as a form to the server; the answer's JSON, or IOException. */
    JSONObject post(String path, String... pairs) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        // Arguments must alternate name then value; an odd count throws
        // ArrayIndexOutOfBoundsException before any request is made, and a repeated name keeps its
        // last value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpAnswer answer = HttpAnswer.fetch(ConfigManager.instance.serverUrl + path, params, 10000);
        if (answer.status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + answer.status + " " + answer.body);
        }
        return new JSONObject(answer.body);
    }
}
