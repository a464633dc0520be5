/*
 * Downloads the OAID certificate text for a package on a raw thread and caches any non-empty
 * answer in shared preferences through ConfigUtils. The first method only warms the cache, while
 * the second also delivers the result to a listener on the main thread. Both rely on fetch, which
 * maps every error and every non-200 status to an empty string.
 */
package com.taldalia.module_oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendavel.tools.utils.net.HttpAnswer;
import com.taldalia.sdk.TaldaLiaSDK;

import java.net.URLEncoder;

/** Fetches the OAID certificate for a package from the SDK server, off the main thread. */
public class AsyncTaskUtils {
    /** Pre-fetches the certificate and caches it. */
    public static void firstGetCertificateContent(final String pkg, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cert = fetch(pkg);
                // An empty answer is not saved, so a certificate cached earlier survives a failed
                // fetch.
                if (!cert.isEmpty()) ConfigUtils.saveCertificate(context, cert);
            }
        }).start();
    }

    /** Fetches the certificate, caches it and hands it to the listener on the main thread. */
    public static void secondGetCertificateContent(final String pkg, final Context context, final IDataListerner listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String cert = fetch(pkg);
                if (!cert.isEmpty()) ConfigUtils.saveCertificate(context, cert);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener always runs, receiving an empty string when the fetch
                        // failed.
                        listener.callBackData(cert);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String pkg) {
        try {
            // Uses a five-second timeout and no form parameters, with the package URL-encoded into
            // the query.
            HttpAnswer answer = HttpAnswer.fetch(TaldaLiaSDK.getInstance().getTaldaLiaServerURL()
                    + "/oaid/cert?pkg=" + URLEncoder.encode(pkg, "UTF-8"), null, 5000);
            return answer.status == 200 ? answer.body : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
