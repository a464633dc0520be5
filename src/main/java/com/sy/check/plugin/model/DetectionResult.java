/*
 * Mutable wrapper around one int value, set by the constructor.
 */
package com.sy.check.plugin.model;

public final class DetectionResult {
    public int value = 0;

    public DetectionResult(int value) {
        this.value = value;
    }
}
