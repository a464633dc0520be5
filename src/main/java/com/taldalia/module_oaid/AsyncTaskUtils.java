package com.taldalia.module_oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taldalia.sdk.TaldaLiaSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Fetches the OAID certificate for a package from the SDK server, off the main thread. */
public class AsyncTaskUtils {
    /** Pre-fetches the certificate and caches it. */
    public static void firstGetCertificateContent(String pkg, Context context) {
        new Thread(() -> {
            String cert = fetch(pkg);
            if (!cert.isEmpty()) ConfigUtils.saveCertificate(context, cert);
        }).start();
    }

    /** Fetches the certificate, caches it and hands it to the listener on the main thread. */
    public static void secondGetCertificateContent(String pkg, Context context, IDataListerner listener) {
        new Thread(() -> {
            String cert = fetch(pkg);
            if (!cert.isEmpty()) ConfigUtils.saveCertificate(context, cert);
            new Handler(Looper.getMainLooper()).post(() -> listener.callBackData(cert));
        }).start();
    }

    private static String fetch(String pkg) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(TaldaLiaSDK.getInstance().getTaldaLiaServerURL()
                    + "/oaid/cert?pkg=" + URLEncoder.encode(pkg, "UTF-8")).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) return "";
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
