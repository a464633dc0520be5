/*
 * Stores one process-wide context, preferring the application context so the samplers never hold
 * an activity.
 */
package com.sy.perfermence.utils;

import android.content.Context;

/**
 * Holds the application context for the samplers.
 */
public class ContextHelper {

    private static Context sContext;

    public static void init(Context context) {
        // Falls back to the given context when getApplicationContext returns null, and a later
        // init replaces the stored one.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
