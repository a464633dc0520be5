/*
 * Blocking form-POST helper for the crash module that maps every outcome onto exactly one of two
 * callbacks.
 */
package com.taldalia.crash.utils;

import com.fendavel.tools.utils.net.HttpAnswer;

import java.net.HttpURLConnection;
import java.util.Map;

public class HttpUtils {

    public interface OnRequestCallBack {
        void onSuccess(String json);

        void onError(String errorMsg);
    }

    // 同步表单 POST（调用方已在后台线程），结果经回调返回
    public static void post(String url, Map<String, String> params, OnRequestCallBack callBack) {
        try {
            // Uses a ten-second timeout, and any exception, including a timeout, goes to onError.
            HttpAnswer answer = HttpAnswer.fetch(url, params, 10000);
            // Only status 200 counts as success; a 201, for example, reaches onError as "http 201:
            // " followed by the body.
            if (answer.status == HttpURLConnection.HTTP_OK) {
                callBack.onSuccess(answer.body);
            } else {
                callBack.onError("http " + answer.status + ": " + answer.body);
            }
        } catch (Exception e) {
            callBack.onError(e.toString());
        }
    }
}
