/*
 * Resolves view id names at runtime through getIdentifier, and an unknown name yields 0.
 */
package com.taldalia.fesushare.utils;

import android.content.Context;

/** Looks resources up by name in the app's own table. */
public class ResourceUtil {
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
