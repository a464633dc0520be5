/*
 * Hex digest helpers: md5 swallows errors, while hex propagates them to its caller.
 */
package com.taldalia.crash.utils;

import java.security.MessageDigest;

public class MD5Utils {

    // 小写十六进制 MD5
    public static String md5(String text) {
        try {
            return hex("MD5", text.getBytes("UTF-8"));
        } catch (Exception e) {
            // Any failure, including a null text, yields an empty string.
            return "";
        }
    }

    /** The bytes' digest by the named algorithm (MD5, SHA-256, …), lower-case hex. */
    public static String hex(String algorithm, byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The mask and %02x give two lower-case digits per byte, so 0x0F becomes "0f" and -1
        // becomes "ff".
        for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
