// Stand-in for the crash monitor's report server (xcrash ReportManager's host, set by
// HitBug.setDomainName; crash.example and developer-api.example map here): the init gives the
// report switches for a signed Android request and refuses an unsigned one; crash and error
// reports are taken when they carry a sign and their detail info.
package stubserver;

import org.json.JSONObject;

public final class CrashRoutes {
    public static final String INIT = "/exception/init";
    public static final String CRASH = "/exception/crash-report";
    public static final String ERROR = "/exception/error-report";

    private CrashRoutes() {
    }

    static void register() {
        StubServer.route(INIT, request -> {
            String sign = request.params.get("sign");
            String project = request.params.get("extra_app_id");
            if (sign == null || !sign.matches("[0-9a-f]{40}") || project == null || project.isEmpty()) {
                throw new StubServer.Refusal(403, "{\"code\":8001,\"msg\":\"unsigned or unknown project\"}");
            }
            int allow = "1".equals(request.params.get("os_type")) ? 1 : 0;
            return new JSONObject().put("code", 0).put("data", new JSONObject()
                    .put("time_interval", 60)
                    .put("is_allow_error_report", allow)
                    .put("is_allow_crash_report", allow)
                    .put("is_allow_anr_report", allow)).toString();
        });
        StubServer.route(CRASH, request -> report(request, "crash"));
        StubServer.route(ERROR, request -> report(request, "error"));
    }

    private static String report(StubServer.Request request, String kind) throws Exception {
        JSONObject report;
        try {
            report = new JSONObject(request.text());
        } catch (Exception e) {
            throw new StubServer.Refusal(400, "{\"code\":1,\"msg\":\"not JSON\"}");
        }
        if (report.optString("sign").isEmpty() || report.optJSONObject("detail_info") == null) {
            throw new StubServer.Refusal(400, "{\"code\":1,\"msg\":\"sign or detail_info missing\"}");
        }
        return "{\"code\":0,\"msg\":\"" + kind + " report " + report.optString("singular_name") + " received\"}";
    }
}
