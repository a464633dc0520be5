package com.taldalia.sdk.log.listener;

public interface ResultListener {
    // resultCode 0 表示成功
    void onResult(int resultCode, String msg, Object resultObj);
}
