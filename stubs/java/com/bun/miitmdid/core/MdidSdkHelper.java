// Stand-in for the MSA OAID SDK (com.bun.miitmdid) entry point. InitCert accepts the certificate the
// stand-in server (stubs/server/stubserver/OaidRoutes.java) issues for this package; the OAID is a
// hash of the device's ANDROID_ID and the package.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230516;
    private static String certPackage;

    /** True when cert is "package:sha256(msa-oaid-cert:package)" for this app's package. */
    public static boolean InitCert(Context context, String cert) {
        String pkg = context.getPackageName();
        if (cert != null && cert.trim().equals(pkg + ":" + sha256("msa-oaid-cert:" + pkg))) {
            certPackage = pkg;
            return true;
        }
        return false;
    }

    public static void setGlobalTimeout(long timeout) {
    }

    /** 1008616 without a valid certificate; else answers through the listener and gives 1008610. */
    public static int InitSdk(Context context, boolean logOn, boolean oaid, boolean vaid, boolean aaid,
                              IIdentifierListener listener) {
        if (!context.getPackageName().equals(certPackage)) return 1008616;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = sha256(androidId + ":" + context.getPackageName());
        listener.onSupport(new IdSupplierImpl(oaid ? id.substring(0, 8) + "-" + id.substring(8, 12) + "-"
                + id.substring(12, 16) + "-" + id.substring(16, 20) + "-" + id.substring(20, 32) : ""));
        return 1008610;
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
