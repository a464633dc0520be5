package com.obmelor.util;

import android.content.Context;

/** Whether the screen has a notch, asked the way the brand named by the game exposes it. */
public class NotchUtil {
    public static boolean hasNotchInScreen(Context context, String brandModel) {
        String brand = brandModel == null ? "" : brandModel.toLowerCase();
        try {
            if (brand.contains("huawei") || brand.contains("honor")) {
                Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                return (Boolean) c.getMethod("hasNotchInScreen").invoke(c);
            }
            if (brand.contains("oppo")) {
                return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            }
            if (brand.contains("vivo")) {
                Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
                return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(c, 0x20);
            }
            if (brand.contains("xiaomi") || brand.contains("redmi")) {
                Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
                return (Integer) c.getMethod("getInt", String.class, int.class).invoke(c, "ro.miui.notch", 0) == 1;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
