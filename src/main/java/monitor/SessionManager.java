package monitor;

import android.os.Build;
import android.text.TextUtils;

import com.sy.perfermence.PerformanceDataManager;
import com.sy.perfermence.callback.Completion;
import com.sy.perfermence.utils.ConfigManager;
import com.sy.perfermence.utils.Logger;
import com.sy.perfermence.utils.ThreadPool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
                    sessionId = answer.optString("session_id");
                    Logger.log(TAG, "init", "sessionId: " + sessionId);
                    completion.callBack(!TextUtils.isEmpty(sessionId), sessionId);
                } catch (Exception e) {
                    Logger.log(TAG, "init", e.toString());
                    completion.callBack(false, e.getMessage());
                }
            }
        });
    }

    public void reportExpand(final String expand) {
        final String session = sessionId;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/perf/expand", "session_id", session, "expand", expand);
                    isUpload = session.equals(sessionId);
                } catch (Exception e) {
                    Logger.log(TAG, "reportExpand", e.toString());
                }
            }
        });
    }

    /** Posts the name/value pairs as a form to the server; the answer's JSON, or IOException. */
    JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection =
            (HttpURLConnection)new URL(ConfigManager.instance.serverUrl + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + body.toString("UTF-8"));
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
