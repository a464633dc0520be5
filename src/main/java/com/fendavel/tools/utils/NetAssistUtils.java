/*
 * Maps the active network to a small code, first by connection type and then, for mobile, by radio
 * subtype; the codes are listed on the class.
 */
package com.fendavel.tools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network type: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 6 other mobile or ethernet. */
public class NetAssistUtils {
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, a disconnected one, or a missing ConnectivityManager all count as
            // 0.
            if (info == null || !info.isConnected()) return 0;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
            // Any type other than wifi or mobile, such as ethernet, yields 6.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) return 6;
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE: case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT: case TelephonyManager.NETWORK_TYPE_IDEN: case TelephonyManager.NETWORK_TYPE_GSM:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE: case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return 5;
                // Every subtype not listed above, including UMTS, HSPA and unknown, falls into 3.
                default:
                    return 3;
            }
        } catch (Exception e) {
            // Any exception, for example from a missing network-state permission, gives 0 as if
            // offline.
            return 0;
        }
    }
}
