/*
 * Single-method callback that receives a true or false upload outcome.
 */
package com.sy.perfermence.callback;

/**
 * Gets SessionManager's uploadResult: whether the last upload was accepted.
 */
public interface ResultCallback {
    void callBack(boolean result);
}
