// Stand-in for the SDK server's device-string endpoint: a request signed as HttpMap signs it (the
// parameters but sign, sorted by key and URL-encoded, "%2A" back to "*", SHA-1 with the key HttpMap
// hands on) gets a device string computed from the device it describes; any other sign is refused.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
            StringBuilder source = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (source.length() > 0) source.append('&');
                source.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            if (sign == null || !sha1(source.toString().replace("%2A", "*") + KEY).equals(sign)) {
                throw new StubServer.Refusal(401, "{\"code\":401,\"msg\":\"bad sign\"}");
            }
            return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"dev_str\":\"ds" + sha1(params.get("device_type") + "|"
                    + params.get("android_id") + "|" + params.get("oaid") + "|" + params.get("mac")) + "\"}}";
        });
    }

    private static String sha1(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
