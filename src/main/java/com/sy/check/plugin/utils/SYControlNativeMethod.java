/*
 * Declares four static native methods backed by the SYControl library, which the static
 * initializer loads when the class is first initialized.
 */
package com.sy.check.plugin.utils;

import android.content.Context;

public class SYControlNativeMethod {
    static {
        System.loadLibrary("SYControl");
    }

    public static native String llxd(Context context, String key,String trc);

    public static native String xxsd(Context context,String key,String xxsd);

    public static native String  tbju(Context context);

    public static native  String wwtw(Context context);

}
