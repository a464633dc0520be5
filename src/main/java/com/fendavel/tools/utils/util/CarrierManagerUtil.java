/*
 * Sorts the SIM's MCC+MNC operator code into the carrier codes listed on the class, and returns
 * the code as a string.
 */
package com.fendavel.tools.utils.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM operator: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none. */
public class CarrierManagerUtil {
    public static String getCellularOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) return "0";
        // For example, "46002" gives "1", while an empty or unknown code falls through to "0".
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007")) return "1";
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) return "2";
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) return "3";
        return "0";
    }
}
