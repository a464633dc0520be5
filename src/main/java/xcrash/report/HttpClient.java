/*
 * Posts JSON or form bodies asynchronously. postBody and postParams pick the content type and hand
 * off to post, which queues the request on TaskExecutor. The callback then runs on that worker
 * thread, not on the caller's.
 */
package xcrash.report;

import com.fendavel.tools.utils.net.HttpAnswer;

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
        // A null body is sent as an empty JSON body rather than passed on.
        post(url, "application/json; charset=utf-8", body == null ? "" : body, callback);
    }

    public static void postParams(String url, Map<String, String> params, HttpCallback callback) {
        post(url, "application/x-www-form-urlencoded", HttpAnswer.form(params), callback);
    }

    private static void post(final String url, final String type, final String body, final HttpCallback callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpAnswer answer;
                try {
                    answer = HttpAnswer.fetch(url, type, body, 10000);
                } catch (Exception e) {
                    callback.onFailure(e.toString());
                    return;
                }
                // Integer division keeps the hundreds digit, so 200 and 204 give 2 and succeed,
                // while 304 gives 3 and reaches onFailure as "HTTP 304 " plus the body.
                if (answer.status / 100 == 2) {
                    callback.onSuccess(answer.body);
                } else {
                    callback.onFailure("HTTP " + answer.status + " " + answer.body);
                }
            }
        });
    }
}
