/*
 * Receiver for EventHandler broadcasts, called once per event with its code and payload.
 */
package com.taldalia.sdk;

import android.content.Context;

public interface IEventListener {
    void onEvent(Context context, int eventCode, boolean result, String resultMsg, Object obj);
}
