/*
 * Process-wide holder for the OAID and for errors reported along the way. initOaid starts
 * MiitHelper20 with the stored context, and the ID kept here is whatever was last passed to
 * setOaid.
 */
package com.taldalia.module_oaid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Starts the OAID helper and keeps the OAID it reports. */
public class OaidOperateUtils {
    private static OaidOperateUtils instance;
    private Context context;
    /**
     * Volatile so that a value set on one thread is seen by readers on others; it stays empty
     * until set.
     */
    private volatile String oaid = "";
    private final List<String> esErrors = new ArrayList<>();

    /** The instance takes its context from the first caller that has one. */
    public static synchronized OaidOperateUtils getInstance(Context context) {
        if (instance == null) instance = new OaidOperateUtils();
        // Later calls with a different context never replace the stored one.
        if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
        return instance;
    }

    public void initOaid() {
        // Passes the stored context, which is still null if every getInstance call so far had
        // none.
        new MiitHelper20(context).getDeviceId(context);
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }

    public synchronized void addEsErrors(String error) {
        // Synchronized so that concurrent adds cannot corrupt the plain ArrayList.
        esErrors.add(error);
    }
}
