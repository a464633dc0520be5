// Stand-in for the SDK server's channel endpoints (login verification, order, vivo pay sign,
// privacy data, monitor report): each answer is computed from the request.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SdkRoutes {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private SdkRoutes() {
    }

    static void register() {
        StubServer.route("/user/verifyAccount", SdkRoutes::verifyAccount);
        StubServer.route("/pay/getOrderID", SdkRoutes::orderID);
        StubServer.route("/pay/getSign", SdkRoutes::paySign);
        StubServer.route("/sdk/privacy", SdkRoutes::privacy);
        StubServer.route("/sdk/monitor", SdkRoutes::monitor);
    }

    /** The channel's login data (openid, name, token) becomes the game's user and token. */
    private static String verifyAccount(StubServer.Request r) throws Exception {
        String login = param(r, "extension");
        String openid = field(login, "openid");
        String authToken = field(login, "token");
        if (openid.isEmpty() || authToken.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no channel account\"}");
        }
        String userID = String.valueOf(Math.abs((param(r, "appID") + ":" + openid).hashCode()));
        return "{\"userID\":" + quote(userID) + ",\"sdkUserID\":" + quote(openid)
                + ",\"username\":" + quote("tl_" + userID) + ",\"sdkUsername\":" + quote(field(login, "name"))
                + ",\"token\":" + quote(hex("SHA-1", userID + authToken + System.currentTimeMillis()))
                + ",\"extension\":" + quote(field(login, "ad_id")) + "}";
    }

    private static String orderID(StubServer.Request r) throws Exception {
        if (param(r, "productID").isEmpty() || param(r, "money").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no product\"}");
        }
        String orderID = param(r, "appID") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", COUNT.incrementAndGet());
        return "{\"orderID\":" + quote(orderID) + ",\"extension\":" + quote(param(r, "extension")) + "}";
    }

    /** vivo's sign of the order: its number, the access key and where vivo tells the server. */
    private static String paySign(StubServer.Request r) throws Exception {
        String orderId = param(r, "orderId");
        if (orderId.isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no order\"}");
        }
        String sign = "{\"transNo\":" + quote(orderId)
                + ",\"accessKey\":" + quote(hex("MD5", orderId + param(r, "channelID") + param(r, "roleId")))
                + ",\"notifyUrl\":" + quote("http://localhost:" + StubServer.HTTP_PORT + "/pay/vivo/notify") + "}";
        return "{\"sign\":" + quote(sign) + "}";
    }

    private static String privacy(StubServer.Request r) {
        String app = param(r, "appID");
        String user = "http://localhost:" + StubServer.HTTP_PORT + "/agreement.html?appID=" + app;
        String privacy = "http://localhost:" + StubServer.HTTP_PORT + "/privacy.html?appID=" + app;
        String content = "欢迎来到游戏。请您阅读<a href='" + user + "'>《用户服务协议》</a>和<a href='" + privacy
                + "'>《隐私政策》</a>，同意后开始游戏。";
        return "{\"version\":" + quote(app + ".1") + ",\"user_agreement\":" + quote(user)
                + ",\"privacy_agreement\":" + quote(privacy) + ",\"agreement_content\":" + quote(content) + "}";
    }

    private static String monitor(StubServer.Request r) throws Exception {
        if (param(r, "message").isEmpty()) {
            throw new StubServer.Refusal(400, "{\"msg\":\"no message\"}");
        }
        return "{\"code\":0,\"id\":" + COUNT.incrementAndGet() + ",\"level\":" + quote(param(r, "level")) + "}";
    }

    private static String param(StubServer.Request r, String key) {
        String value = r.params.get(key);
        return value == null ? "" : value;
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

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
