// Stand-in for the SDK server's device-string endpoint: a signed device request gets a device
// string computed from what it describes.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class DeviceRoutes {
    static final String DEV_STR = "/device/devStr";

    private DeviceRoutes() {
    }

    static void register() {
        StubServer.route(DEV_STR, request -> {
            String sign = request.params.getOrDefault("sign", "");
            if (sign.isEmpty()) throw new StubServer.Refusal(401, "{\"code\":401,\"msg\":\"unsigned\"}");
            String source = request.params.get("device_type") + "|" + request.params.get("os_ver") + "|" + request.params.get("mac");
            StringBuilder sb = new StringBuilder("ds");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"dev_str\":\"" + sb + "\"}}";
        });
    }
}
