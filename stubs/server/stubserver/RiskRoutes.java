// Stand-in for the risk-control plugin's server (developer-api.riskplugin.example): init hands out a
// session secret and the app's report config; reports are accepted when signed with that secret.
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RiskRoutes {
    /** The secret handed out per device at its last init. */
    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();

    private RiskRoutes() {
    }

    static void register() {
        // The secret is made from the app key and the device; each app key gets its own report
        // interval, 1 to 3 s, so a run sees reports soon; reports are asked only from a device online.
        StubServer.route("/api/plugin/init", request -> {
            String appKey = request.param("appKey");
            String deviceId = request.param("deviceId");
            if (appKey.isEmpty()) throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"appKey missing\"}");
            String secret = StubServer.hex("SHA-256", appKey + ":" + deviceId + ":" + request.params.get("ts")).substring(0, 32);
            SECRETS.put(deviceId, secret);
            int interval = 1 + Math.floorMod(appKey.hashCode(), 3);
            return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"secret\":\"" + secret
                    + "\",\"config\":{\"requireStatus\":true,\"reportInterval\":" + interval + "}}}";
        });
        // sign = SHA-256 hex of deviceId + ts + secret.
        StubServer.route("/api/plugin/report", request -> {
            String deviceId = request.param("deviceId");
            String secret = SECRETS.get(deviceId);
            if (secret == null) throw new StubServer.Refusal(401, "{\"code\":401,\"msg\":\"no session\"}");
            if (!StubServer.hex("SHA-256", deviceId + request.params.get("ts") + secret).equals(request.params.get("sign"))) {
                throw new StubServer.Refusal(401, "{\"code\":401,\"msg\":\"bad sign\"}");
            }
            return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"role\":\"" + request.param("nickName")
                    .replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
        });
    }
}
