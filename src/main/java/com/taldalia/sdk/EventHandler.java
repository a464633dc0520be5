/*
 * Singleton event bus that logs each event and fans it out synchronously, on the caller's thread,
 * to every registered listener.
 */
package com.taldalia.sdk;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event bus: every event goes to every listener, in the order they were added.
 * Codes: 991001 login, 991004 consent, 991005 post init, 991007 privacy popup shown,
 * 991008 consent refused, 991009 app in background.
 */
public class EventHandler {
    private static EventHandler instance;
    /**
     * Copy-on-write, so listeners can be added during dispatch; a loop already running keeps its
     * snapshot and misses the new one.
     */
    private final List<IEventListener> listeners = new CopyOnWriteArrayList<>();

    private EventHandler() {
    }

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public void addListener(IEventListener listener) {
        // Null is ignored, but the same listener added twice is called twice per event.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void onEvent(Context context, int eventCode, boolean result, String resultMsg, Object obj) {
        TaldaLiaLog.d("onEvent: " + eventCode + ", result=" + result + ", msg=" + resultMsg);
        for (IEventListener listener : listeners) {
            // A listener that throws stops delivery to the listeners after it, and the exception
            // propagates to the caller of onEvent.
            listener.onEvent(context, eventCode, result, resultMsg, obj);
        }
    }

    /** Logs which part an event has reached. */
    public void makeCallLog(String call) {
        TaldaLiaLog.d("event call: " + call);
    }
}
