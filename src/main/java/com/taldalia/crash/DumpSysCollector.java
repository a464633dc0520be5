package com.taldalia.crash;

import android.os.Process;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DumpSysCollector {

    // 本进程的 "dumpsys meminfo" 输出，取不到时返回空串
    public static String collectMemInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            java.lang.Process process = Runtime.getRuntime().exec(
                    new String[]{"dumpsys", "meminfo", String.valueOf(Process.myPid())});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
