/*
 * Stores the OAID certificate in a private shared-preferences file under one fixed key.
 */
package com.taldalia.module_oaid;

import android.content.Context;

public class ConfigUtils {
    static final String PREFS = "taldalia_oaid";
    static final String KEY_CERT = "oaid_cert";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The certificate cached by AsyncTaskUtils; "" when none yet. */
    public static String getCacheCertificate(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CERT, "");
    }

    static void saveCertificate(Context context, String cert) {
        // apply writes to disk asynchronously, but a following getCacheCertificate in this process
        // already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CERT, cert).apply();
    }
}
