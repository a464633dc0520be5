/*
 * Global holder that other code writes and reads for the latest gyroscope string.
 */
package com.taldalia.game.util;

/** The latest gyroscope reading as "x,y,z"; "" while none has been taken. */
public class SensorUtils {
    public static String sensorData = "";
}
