package com.sy.check.plugin.device;

import android.util.Log;

import com.fendavel.tools.utils.net.HttpAnswer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * POSTs the params as a form to the url and hands the answer to the callback (none for a report).
 */
public class HttpPostTask implements Runnable {
    private final String url;
    private final HashMap<String, String> params;
    private final SessionCallback callback;

    public HttpPostTask(String url, HashMap<String, String> params, SessionCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HttpAnswer answer = HttpAnswer.fetch(url, params, 10000);
            if (answer.status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + answer.status + " " + answer.body);
            }
            if (callback != null) {
                callback.onSuccess(answer.body);
            }
        } catch (Exception e) {
            Log.w("HttpPostTask", url + " failed: " + e);
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}
