// Stand-in for the crash monitor's report server (xcrash ReportManager's host, set by
// HitBug.setDomainName; crash.example and developer-api.example map here): the init gives the
// report switches for an Android request signed as the SDK signs it and refuses any other; crash
// and error reports are taken when their sign matches the fields it covers and they carry their detail info.
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CrashRoutes {
    public static final String INIT = "/exception/init";
    public static final String CRASH = "/exception/crash-report";
    public static final String ERROR = "/exception/error-report";

    /** The signing secret of the app's EffectSecret meta-data. */
    private static final String SECRET = "effect-secret-1001";
    /** The report fields that each kind's sign covers. */
    private static final String[] CRASH_SIGNED = {"game_id", "account_id", "extra_app_id", "singular_type"};
    private static final String[] ERROR_SIGNED = {"game_id", "account_id", "extra_app_id"};

    private CrashRoutes() {
    }

    static void register() {
        StubServer.route(INIT, request -> {
            Map<String, String> params = new HashMap<>(request.params);
            String sign = params.remove("sign");
            String project = params.get("extra_app_id");
            if (sign == null || !StubServer.sign(params, SECRET).equals(sign) || project == null || project.isEmpty()) {
                throw new StubServer.Refusal(403, "{\"code\":8001,\"msg\":\"unsigned or unknown project\"}");
            }
            int allow = "1".equals(request.params.get("os_type")) ? 1 : 0;
            return new JSONObject().put("code", 0).put("data", new JSONObject()
                    .put("time_interval", 60)
                    .put("is_allow_error_report", allow)
                    .put("is_allow_crash_report", allow)
                    .put("is_allow_anr_report", allow)).toString();
        });
        StubServer.route(CRASH, request -> report(request, "crash", CRASH_SIGNED));
        StubServer.route(ERROR, request -> report(request, "error", ERROR_SIGNED));
    }

    private static String report(StubServer.Request request, String kind, String[] signedFields) throws Exception {
        JSONObject report;
        try {
            report = new JSONObject(request.text());
        } catch (Exception e) {
            throw new StubServer.Refusal(400, "{\"code\":1,\"msg\":\"not JSON\"}");
        }
        if (report.optJSONObject("detail_info") == null) {
            throw new StubServer.Refusal(400, "{\"code\":1,\"msg\":\"detail_info missing\"}");
        }
        Map<String, String> signed = new HashMap<>();
        for (String field : signedFields) signed.put(field, report.optString(field));
        if (!StubServer.sign(signed, SECRET).equals(report.optString("sign"))) {
            throw new StubServer.Refusal(401, "{\"code\":1,\"msg\":\"bad sign\"}");
        }
        return "{\"code\":0,\"msg\":\"" + kind + " report " + report.optString("singular_name") + " received\"}";
    }
}
