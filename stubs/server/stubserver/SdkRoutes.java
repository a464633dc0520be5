// Stand-in for the SDK server's channel endpoints (login verification, order, vivo pay sign,
// privacy data, monitor report, data reports): each answer is computed from the request.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SdkRoutes {
    private static final AtomicInteger COUNT = new AtomicInteger();
    /** The devices activated so far, per app. */
    private static final Set<String> ACTIVATED = Collections.synchronizedSet(new HashSet<>());

    private SdkRoutes() {
    }

    static void register() {
        StubServer.route("/user/verifyAccount", SdkRoutes::verifyAccount);
        StubServer.route("/pay/getOrderID", SdkRoutes::orderID);
        StubServer.route("/pay/getSign", SdkRoutes::paySign);
        StubServer.route("/sdk/privacy", SdkRoutes::privacy);
        StubServer.route("/sdk/monitor", SdkRoutes::monitor);
        StubServer.route("/data/deviceActive", SdkRoutes::deviceActive);
        StubServer.route("/data/userEntry", SdkRoutes::userEntry);
        StubServer.route("/data/funnelEvent", SdkRoutes::funnelEvent);
    }

    /** The channel's login data (openid, name, token) becomes the game's user and token. */
    private static String verifyAccount(StubServer.Request r) throws Exception {
        String login = r.param("extension");
        String openid = field(login, "openid");
        String authToken = field(login, "token");
        if (openid.isEmpty() || authToken.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no channel account\"}");
        }
        String userID = String.valueOf(Math.abs((r.param("appID") + ":" + openid).hashCode()));
        return "{\"userID\":" + quote(userID) + ",\"sdkUserID\":" + quote(openid)
                + ",\"username\":" + quote("tl_" + userID) + ",\"sdkUsername\":" + quote(field(login, "name"))
                + ",\"token\":" + quote(StubServer.hex("SHA-1", userID + authToken + System.currentTimeMillis()))
                + ",\"extension\":" + quote(field(login, "ad_id")) + "}";
    }

    private static String orderID(StubServer.Request r) throws Exception {
        if (r.param("productID").isEmpty() || r.param("money").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no product\"}");
        }
        String orderID = r.param("appID") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", COUNT.incrementAndGet());
        return "{\"orderID\":" + quote(orderID) + ",\"extension\":" + quote(r.param("extension")) + "}";
    }

    /** vivo's sign of the order: its number, the access key and where vivo tells the server. */
    private static String paySign(StubServer.Request r) throws Exception {
        String orderId = r.param("orderId");
        if (orderId.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no order\"}");
        }
        String sign = "{\"transNo\":" + quote(orderId)
                + ",\"accessKey\":" + quote(StubServer.hex("MD5", orderId + r.param("channelID") + r.param("roleId")))
                + ",\"notifyUrl\":" + quote("http://localhost:" + StubServer.HTTP_PORT + "/pay/vivo/notify") + "}";
        return "{\"sign\":" + quote(sign) + "}";
    }

    private static String privacy(StubServer.Request r) {
        String app = r.param("appID");
        String user = "http://localhost:" + StubServer.HTTP_PORT + "/agreement.html?appID=" + app;
        String privacy = "http://localhost:" + StubServer.HTTP_PORT + "/privacy.html?appID=" + app;
        String content = "欢迎来到游戏。请您阅读<a href='" + user + "'>《用户服务协议》</a>和<a href='" + privacy
                + "'>《隐私政策》</a>，同意后开始游戏。";
        return "{\"version\":" + quote(app + ".1") + ",\"user_agreement\":" + quote(user)
                + ",\"privacy_agreement\":" + quote(privacy) + ",\"agreement_content\":" + quote(content) + "}";
    }

    private static String monitor(StubServer.Request r) throws Exception {
        if (r.param("message").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no message\"}");
        }
        return "{\"code\":0,\"id\":" + COUNT.incrementAndGet() + ",\"level\":" + quote(r.param("level")) + "}";
    }


    /** A device's activation: new the first time the app reports that device. */
    private static String deviceActive(StubServer.Request r) throws Exception {
        String device = r.param("deviceId");
        if (r.param("packageName").isEmpty() || device.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"packageName and deviceId are needed\"}");
        }
        boolean first = ACTIVATED.add(r.param("appID") + ":" + device);
        return "{\"code\":0,\"deviceId\":" + quote(device) + ",\"newDevice\":" + first + "}";
    }

    private static String userEntry(StubServer.Request r) throws Exception {
        if (!r.param("step").matches("[1-9][0-9]*")) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"no step\"}");
        }
        return "{\"code\":0,\"step\":" + r.param("step") + "}";
    }

    private static String funnelEvent(StubServer.Request r) throws Exception {
        String type = field(r.param("event"), "eventType");
        if (type.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"no eventType\"}");
        }
        return "{\"code\":0,\"eventType\":" + quote(type) + "}";
    }

    /** A string field of a flat JSON object. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

}
