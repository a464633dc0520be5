/*
 * Four terminal outcomes of one share, each tagged with the platform that handled it.
 */
package com.taldalia.fesushare.listener;

/** A share's result; the int is the platform (6 = QQ / Qzone). */
public interface FuseShareListener {
    void onComplete(int platform, Object response);

    void onError(int platform, String msg);

    void onCancel(int platform);

    void onWarning(int platform);
}
