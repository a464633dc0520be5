package com.taldalia.module_oaid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Starts the OAID helper and keeps the OAID it reports. */
public class OaidOperateUtils {
    private static OaidOperateUtils instance;
    private final Context context;
    private volatile String oaid = "";
    private final List<String> esErrors = new ArrayList<>();

    private OaidOperateUtils(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized OaidOperateUtils getInstance(Context context) {
        if (instance == null) instance = new OaidOperateUtils(context);
        return instance;
    }

    public void initOaid() {
        new MiitHelper20(context).getDeviceId(context);
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getOaid() {
        return oaid;
    }

    public synchronized void addEsErrors(String error) {
        esErrors.add(error);
    }
}
