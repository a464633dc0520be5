/*
 * Share config result: the parsed data on success, otherwise a code and message.
 */
package com.taldalia.fesushare.listener;

import com.taldalia.fesushare.base.ShareConfigData;

public interface NetWorkListener {
    void onSuccess(int code, ShareConfigData data);

    void onFailed(int code, String msg);
}
