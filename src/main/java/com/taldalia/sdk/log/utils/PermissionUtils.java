/*
 * Checks a list of runtime permissions and asks the system for the ones not yet granted. It
 * returns true when nothing needs requesting, either below Android 6.0 or when all are already
 * granted. It returns false after starting a request, whose answer reaches the Activity's
 * onRequestPermissionsResult with the given requestCode.
 */
package com.taldalia.sdk.log.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static final String TAG = String.format("Nimbus_%s", "PermissionUtils");

    // 动态申请权限
    public static boolean checkAndRequestPermissions(Activity activity, List<String> permissions, int requestCode) {
        boolean flag = true;

        // 只针对Android 6.0及以上系统才需要动态请求权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "permission 07");
        } else {
            List<String> lackedPermissions = new ArrayList<>();
            // An empty list leaves lackedPermissions empty, so no request is made and true is
            // returned.
            for (String permission : permissions) {
                Log.d(TAG, "permission 09 " + permission);
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // 等待权限申请的权限
                    lackedPermissions.add(permission);
                    Log.d(TAG, "permission 19 " + permission);
                }
            }

            if (lackedPermissions.size() != 0) {
                //存在尚未授予的权限：重新启动申请权限流程
                Log.d(TAG, "permission 03");
                String[] permissionArray = new String[lackedPermissions.size()];
                lackedPermissions.toArray(permissionArray);
                activity.requestPermissions(permissionArray, requestCode);
                // false means only that a request was started, not that any permission was denied.
                flag = false;
            } else {
                // 说明权限都已经通过
                Log.d(TAG, "permission 08");
            }
        }
        return flag;
    }

}
