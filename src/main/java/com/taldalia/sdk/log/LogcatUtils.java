/*
 * Starts a raw logcat capture into raw.log at the root of external storage. The capture runs only
 * when write permission is held, or always below Android M, where no runtime check is made. Any
 * old file is replaced, and the logcat buffer is cleared before capture begins.
 */
package com.taldalia.sdk.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.taldalia.sdk.log.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class LogcatUtils {
    public final static String TAG = String.format("TaldaLia_%s", "LogcatUtils");
    static final String PATH_RAW_LOG = "/raw.log";

    public static void startWriteLog(Context context) {
        Log.d(TAG, "startWriteLog...");
        // Below M the runtime check is skipped, and access rests on the manifest permission alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Logger: No permission, skip.");
        } else {
            Log.d(TAG, "Logger: Try write log...");
            try {
                File file = new File(Environment.getExternalStorageDirectory() + PATH_RAW_LOG);
                // Deleting first and then calling createNewFile makes each activation start from
                // an empty file.
                if (FileUtils.fileIsExists(Environment.getExternalStorageDirectory() + PATH_RAW_LOG)) {
                    Log.d(TAG, "Logger: Remove old log: " + file.delete());
                }
                file.createNewFile();
                String cmd = "logcat -c";
                // waitFor makes the buffer clear finish before the capture starts, so earlier
                // lines are not copied into the new file.
                Runtime.getRuntime().exec(cmd).waitFor();
                cmd = "logcat -f " + file.getAbsolutePath();
                // This process is not waited on or kept, so it keeps writing to the file until the
                // system ends it.
                Runtime.getRuntime().exec(cmd);
                Toast.makeText(context, "记录日志功能激活成功...", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Logger: Log actived!");
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "click " + e.getLocalizedMessage());
            }
        }
    }
}
