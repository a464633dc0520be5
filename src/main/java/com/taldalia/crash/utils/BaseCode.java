/*
 * Shared crash-module settings: a release flag and the crash upload endpoint.
 */
package com.taldalia.crash.utils;

public class BaseCode {
    // CrashHandler.init 写入
    public static boolean isRelease = false;

    // 崩溃上报地址（设置项：主机由运行环境的 hosts 指向对应服务器）
    public static String ACTION_UPLOAD_EXECTION = "https://crash.example/api/crash/upload";
}
