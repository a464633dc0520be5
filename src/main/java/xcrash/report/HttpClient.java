package xcrash.report;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous POSTs on TaskExecutor. onSuccess gets the body of a 2xx answer; anything else,
 * including a transport error, goes to onFailure.
 */
public class HttpClient {

    public interface HttpCallback {
        void onFailure(String errorStr);

        void onSuccess(String content);
    }

    public static void postBody(String url, String body, HttpCallback callback) {
        post(url, "application/json; charset=utf-8", body == null ? "" : body, callback);
    }

    public static void postParams(String url, Map<String, String> params, HttpCallback callback) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            callback.onFailure(e.toString());
            return;
        }
        post(url, "application/x-www-form-urlencoded", form.toString(), callback);
    }

    private static void post(final String url, final String type, final String body, final HttpCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String content;
                int status;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", type);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    connection.disconnect();
                    content = bytes.toString("UTF-8");
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                    return;
                }
                if (status / 100 == 2) {
                    callback.onSuccess(content);
                } else {
                    callback.onFailure("HTTP " + status + " " + content);
                }
            }
        });
    }
}
