/*
 * Reads the device IMEI defensively, turning a missing permission, a missing service or a failure
 * into an empty string.
 */
package com.taldalia.game.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class MobileInfoUtil {
    /** The device IMEI, or "" without READ_PHONE_STATE or when the system refuses it. */
    public static String getIMEI(Context context) {
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On recent Android releases the system may refuse this call with a SecurityException,
            // which the catch turns into an empty string.
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
