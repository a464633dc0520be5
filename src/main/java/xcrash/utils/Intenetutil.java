/*
 * Reads the SIM operator name from TelephonyManager. It returns "" when the service is absent, the
 * name is null, or any exception is thrown.
 */
package xcrash.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's operator name, "" without one.
 */
public class Intenetutil {
    public static String getSimOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
