/*
 * Uploads a log file to a fixed endpoint as a signed request carrying parameters and the file.
 * uploadFile reads app and task ids and a key from the JSON returned by LogUtils, builds the
 * parameter map, signs it and posts the file through UploadHttpUtil, then returns the raw response
 * text. UploadTask runs uploadFile off the main thread and turns the response's code field into a
 * success or failure callback.
 */
package com.taldalia.sdk.log.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.taldalia.game.utils.NativeUtils;
import com.taldalia.game.util.URLSortAndEncode;
import com.taldalia.sdk.log.LogUtils;
import com.taldalia.sdk.log.listener.ResultListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadProxy {
    private static final String TAG = String.format("Nimbus_%s", "UploadProxy");
    static final String UPLOAD_LOG_URL = "https://sdk-manager.example/api/check/uploadCheckFile";

    // 同步方法：上传文件
    public static String uploadFile(Context context, String filepath) {
        // Returned unchanged when the file is missing or an IOException or JSONException occurs,
        // so callers see an empty string for each of these failures.
        String result = "";
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                Log.e(TAG, "file not exists: " + filepath);
                return "";
            } else {

                Map<String, String> paramsMap = new HashMap<>();
                JSONObject obj = new JSONObject(LogUtils.getInstance().getPackInfoJson());
                String appID = obj.optString("rh_app_id");
                String taskID = obj.optString("rh_task_id");
                paramsMap.put("appID", appID);
                paramsMap.put("taskID", taskID);
                // A millisecond timestamp goes into the signed parameters, so uploads made at
                // different milliseconds are signed over different strings.
                String ts = String.valueOf(System.currentTimeMillis());
                paramsMap.put("ts", ts);
                String encodeStr = URLSortAndEncode.encrypt(paramsMap);
                // Percent-encoded asterisks are turned back into a literal "*" before signing, so
                // the signature is computed over the string in that form.
                encodeStr = encodeStr.contains("%2A") ? encodeStr.replace("%2A", "*") : encodeStr;

                String rh_app_key = NativeUtils.hfuLfj(context, obj.optString("rh_app_key"));
                // The sign value is the lowercased hash of the encoded parameters followed by the
                // key. It is added to the map after encoding, so it is not part of the string it
                // signs.
                String sign = NativeUtils.sha1Encrypt(context, encodeStr + rh_app_key).toLowerCase();
                paramsMap.put("sign", sign);

                Log.d(TAG, "encodeStr: " + encodeStr);
                Log.d(TAG, "sign: " + sign);

                Map<String, File> fileMap = new HashMap<>();
                fileMap.put("file", file);

                result = UploadHttpUtil.post(UPLOAD_LOG_URL, paramsMap, fileMap);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    // 异步方法：上传文件
    public static class UploadTask extends AsyncTask<String, Void, String> {
        ResultListener listener;

        public UploadTask(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used, as the path of the file to upload.
            String filepath = params[0];
            return uploadFile(LogUtils.getInstance().getApplication(), filepath);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "Upload result: " + result);
            // 根据上传结果给回调
            int code = 1;
            // code starts at 1, so an empty or non-JSON response is reported as a failure, because
            // new JSONObject throws for it.
            try {
                JSONObject obj = new JSONObject(result);
                code = obj.optInt("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (0 == code) {
                // AsyncTask runs onPostExecute on the main thread, so the listener is called
                // there. On failure the message carries the raw response.
                listener.onResult(0, "上传成功", null);
            } else {
                listener.onResult(1, "上传失败: \"" + result + "\"", null);
            }
        }
    }
}
