/*
 * Singleton gate that the samplers consult before each read, combining a null-context check with
 * PerformanceDataManager's foreground flag.
 */
package com.sy.perfermence.utils;

import android.content.Context;

import com.sy.perfermence.PerformanceDataManager;

/**
 * Decides whether CPU and memory are sampled now: only while the app is in front.
 */
public class StateChecker {

    private static final StateChecker INSTANCE = new StateChecker();

    public static StateChecker getInstance() {
        return INSTANCE;
    }

    public boolean canSample(Context context) {
        // A null context yields false without asking PerformanceDataManager.
        return context != null && PerformanceDataManager.getInstance().isFront();
    }
}
