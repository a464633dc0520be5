/*
 * Captures this process's meminfo dump through ShellRunner for crash reports.
 */
package com.taldalia.crash;

import android.os.Process;

import xcrash.report.ShellRunner;

public class DumpSysCollector {

    // 本进程的 "dumpsys meminfo" 输出，取不到时返回空串
    public static String collectMemInfo() {
        return ShellRunner.getInstance().exec2("dumpsys meminfo " + Process.myPid()).getMsg();
    }
}
