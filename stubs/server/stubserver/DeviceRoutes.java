// Stand-in for the SDK server's device-string endpoint: a request signed as HttpMap signs it (the
// parameters but sign, sorted by key and URL-encoded, "%2A" back to "*", SHA-1 with the key HttpMap
// hands on) gets a device string computed from the device it describes; any other sign is refused.
package stubserver;

import java.util.Map;
import java.util.TreeMap;

final class DeviceRoutes {
    static final String DEV_STR = "/device/devStr";
    /** The key HttpMap.createHashMap passes to the signing library, as written there. */
    private static final String KEY = "l/o5NUsFgc/t2UGCV/f3ZnCoimF06v7BF+qh451/eRE=";

    private DeviceRoutes() {
    }

    static void register() {
        StubServer.route(DEV_STR, request -> {
            Map<String, String> params = new TreeMap<>(request.params);
            String sign = params.remove("sign");
            if (sign == null || !StubServer.sign(params, KEY).equals(sign)) {
                throw new StubServer.Refusal(401, "{\"code\":401,\"msg\":\"bad sign\"}");
            }
            return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"dev_str\":\"ds" + StubServer.hex("SHA-1", params.get("device_type") + "|"
                    + params.get("android_id") + "|" + params.get("oaid") + "|" + params.get("mac")) + "\"}}";
        });
    }
}
