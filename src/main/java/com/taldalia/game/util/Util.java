/*
 * Reads an integer manifest meta-data value through DeviceInfo's helper.
 */
package com.taldalia.game.util;

import android.content.Context;

import xcrash.report.DeviceInfo;

public class Util {
    /** An int meta-data value of the manifest; 0 when absent. */
    public static int getIntDataFromXML(Context context, String key) {
        return DeviceInfo.getMetaDataInt(context, key);
    }
}
