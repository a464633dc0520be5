// Stand-in for the SDK's native signing library (a JNI .so that is not in the tree and can't be had).
// Plain Java with the members the code calls: sha1Encrypt is the SHA-1 of the text (lower-case hex);
// getSign signs the data with the key exactly as given: SHA-1 hex of data + key; hfuLfj hands the key
// on unchanged. Nothing is decoded.
package com.taldalia.game.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class NativeUtils {

    public NativeUtils() {
    }

    public static String hfuLfj(Context context, String key) {
        return key;
    }

    public static String sha1Encrypt(Context context, String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSign(Context context, String data, String key) {
        return sha1Encrypt(context, data + key);
    }
}
