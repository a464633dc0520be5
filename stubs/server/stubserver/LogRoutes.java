// Stand-in for the SDK's log-check and crash servers: the collected-log upload (multipart, its file's
// lines are kept for the tests) and the crash report (form post), answered from what each request carries.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class LogRoutes {
    public static final String UPLOAD_LOG = "/api/check/uploadCheckFile";
    public static final String CRASH = "/api/crash/upload";

    /** The app key the server holds for each app id (the game's TALDALIA_APPKEY for app 1001). */
    private static final Map<String, String> APP_KEYS = Collections.singletonMap("1001", "a1b2c3d4e5f60718293a4b5c6d7e8f90");

    /** The lines of the last log file received. */
    public static volatile List<String> uploadedLines = new ArrayList<>();

    private LogRoutes() {
    }

    static void register() {
        StubServer.route(UPLOAD_LOG, request -> {
            Map<String, String> parts = multipart(request);
            String file = parts.get("file");
            for (String field : new String[]{"appID", "taskID", "ts", "sign"}) {
                if (!parts.containsKey(field)) file = null;
            }
            if (file == null) throw new StubServer.Refusal(400, "{\"code\":1,\"msg\":\"file or field missing\"}");
            String key = APP_KEYS.get(parts.get("appID"));
            if (key == null || parts.get("taskID").isEmpty()) {
                throw new StubServer.Refusal(400, "{\"code\":1,\"msg\":\"unknown app or no task id\"}");
            }
            Map<String, String> signed = new LinkedHashMap<>();
            for (String field : new String[]{"appID", "taskID", "ts"}) signed.put(field, parts.get(field));
            if (!StubServer.sign(signed, key).equals(parts.get("sign"))) {
                throw new StubServer.Refusal(401, "{\"code\":1,\"msg\":\"bad sign\"}");
            }
            uploadedLines = new ArrayList<>(Arrays.asList(file.split("\r?\n")));
            return "{\"code\":0,\"msg\":\"received " + uploadedLines.size() + " lines\"}";
        });
        StubServer.route(CRASH, request -> {
            String data = request.params.get("data");
            if (data == null || request.params.get("sign") == null) {
                throw new StubServer.Refusal(400, "{\"code\":1,\"msg\":\"data or sign missing\"}");
            }
            int count = new JSONObject(data).getJSONArray("data").length();
            return "{\"code\":0,\"msg\":\"received " + count + " report(s)\"}";
        });
    }

    /** The named parts of a multipart/form-data body (a file part by its field name). */
    static Map<String, String> multipart(StubServer.Request request) {
        Map<String, String> parts = new LinkedHashMap<>();
        int b = request.contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + request.contentType.substring(b + 9);
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }
}
