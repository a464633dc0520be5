/*
 * Contract for a helper that exposes the device's OAID as a string.
 */
package com.taldalia.module_oaid;

public interface IMiitHelper {
    String getOaid();
}
