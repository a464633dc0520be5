// Stand-in for the performance server (session start, sample upload, expand report): each answer is
// computed from the request; uploads and reports are taken only under a session it started.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

final class PerfRoutes {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final Set<String> SESSIONS = Collections.synchronizedSet(new HashSet<>());

    private PerfRoutes() {
    }

    static void register() {
        StubServer.route("/perf/session/start", PerfRoutes::sessionStart);
        StubServer.route("/perf/upload", PerfRoutes::upload);
        StubServer.route("/perf/expand", PerfRoutes::expand);
    }

    /** A new session for the app, device and game version; refused when one of them is missing. */
    private static String sessionStart(StubServer.Request r) throws Exception {
        String app = param(r, "app_id");
        String device = param(r, "device_id");
        String version = param(r, "game_version");
        if (app.isEmpty() || device.isEmpty() || version.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"app_id, device_id and game_version are needed\"}");
        }
        StringBuilder id = new StringBuilder();
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                (app + ":" + device + ":" + version + ":" + COUNT.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 8; i++) id.append(String.format("%02x", digest[i]));
        SESSIONS.add(id.toString());
        return "{\"code\":0,\"session_id\":\"" + id + "\"}";
    }

    private static String upload(StubServer.Request r) throws Exception {
        String session = session(r);
        if (param(r, "cpu").isEmpty() || param(r, "memory").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"no samples\"}");
        }
        return "{\"code\":0,\"session_id\":\"" + session + "\",\"upload\":" + COUNT.incrementAndGet() + "}";
    }

    private static String expand(StubServer.Request r) throws Exception {
        String session = session(r);
        if (param(r, "expand").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"no expand\"}");
        }
        return "{\"code\":0,\"session_id\":\"" + session + "\"}";
    }

    private static String session(StubServer.Request r) throws StubServer.Refusal {
        String session = param(r, "session_id");
        if (!SESSIONS.contains(session)) {
            throw new StubServer.Refusal(403, "{\"code\":403,\"msg\":\"no such session\"}");
        }
        return session;
    }

    private static String param(StubServer.Request r, String key) {
        String value = r.params.get(key);
        return value == null ? "" : value;
    }
}
