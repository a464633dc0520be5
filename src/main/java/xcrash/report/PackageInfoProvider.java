/*
 * Gives the app's package name as its identifier, or "" for a null context.
 */
package xcrash.report;

import android.content.Context;

/**
 * The app's identifier: its package name.
 */
public class PackageInfoProvider {
    public static String getAppIdentifier(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
