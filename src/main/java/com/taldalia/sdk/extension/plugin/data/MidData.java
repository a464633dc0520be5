package com.taldalia.sdk.extension.plugin.data;

/**
 * The process's cache of the privacy data and the share settings.
 */
public class MidData {
    private static String privacyData = "";
    private static String shareData = "";

    public static String getPrivacyData() {
        return privacyData;
    }

    public static void setPrivacyData(String data) {
        privacyData = data;
    }

    public static void setShareData(String data) {
        shareData = data;
    }
}
