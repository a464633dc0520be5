// Stand-in for the performance server (session start, sample upload, expand report): each answer is
// computed from the request; uploads and reports are taken only under a session it started.
package stubserver;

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
        String app = r.param("app_id");
        String device = r.param("device_id");
        String version = r.param("game_version");
        if (app.isEmpty() || device.isEmpty() || version.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"app_id, device_id and game_version are needed\"}");
        }
        String id = StubServer.hex("SHA-1", app + ":" + device + ":" + version + ":" + COUNT.incrementAndGet()).substring(0, 16);
        SESSIONS.add(id);
        return "{\"code\":0,\"session_id\":\"" + id + "\"}";
    }

    private static String upload(StubServer.Request r) throws Exception {
        String session = session(r);
        if (r.param("cpu").isEmpty() || r.param("memory").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"no samples\"}");
        }
        return "{\"code\":0,\"session_id\":\"" + session + "\",\"upload\":" + COUNT.incrementAndGet() + "}";
    }

    private static String expand(StubServer.Request r) throws Exception {
        String session = session(r);
        if (r.param("expand").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"no expand\"}");
        }
        return "{\"code\":0,\"session_id\":\"" + session + "\"}";
    }

    private static String session(StubServer.Request r) throws StubServer.Refusal {
        String session = r.param("session_id");
        if (!SESSIONS.contains(session)) {
            throw new StubServer.Refusal(403, "{\"code\":403,\"msg\":\"no such session\"}");
        }
        return session;
    }

}
