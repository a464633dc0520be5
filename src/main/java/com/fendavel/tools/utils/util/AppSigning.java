/*
 * Returns the hex MD5, computed by MD5Utils, of the first signing certificate from the package
 * manager; it returns "" when there is none or the lookup fails.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.taldalia.crash.utils.MD5Utils;

/** MD5 of the app's signing certificate, hex. */
public class AppSigning {
    public static String getMD5(Context context) {
        try {
            Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (sigs == null || sigs.length == 0) return "";
            // Only the first signature is hashed when several exist.
            return MD5Utils.hex("MD5", sigs[0].toByteArray());
        } catch (Exception e) {
            return "";
        }
    }
}
