package com.taldalia.sdk.log.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogHelper {

    private static final DialogHelper instance = new DialogHelper();

    private ProgressDialog progressDialog;

    public static DialogHelper getInstance() {
        return instance;
    }

    public void showProgressDialog(Activity activity) {
        cancelProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("日志上报中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
