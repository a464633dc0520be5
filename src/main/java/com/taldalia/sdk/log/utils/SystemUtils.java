/*
 * Small static helpers for the clipboard, the external storage root, and reading a text entry out
 * of the app's own installed package file. They signal failure by returning false or an empty
 * string.
 */
package com.taldalia.sdk.log.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SystemUtils {

    /**
     * 复制到剪贴板
     */
    public static boolean copyToClipboard(Context context, String copyStr) {
        boolean flag = false;
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", copyStr);
            // If cm is null, setPrimaryClip throws a NullPointerException that the catch turns
            // into false. With assertions enabled, the AssertionError is not an Exception and is
            // not caught.
            assert cm != null;
            cm.setPrimaryClip(mClipData);
            // Reached only when setPrimaryClip returned without throwing.
            flag = true;
        } catch (Exception e) {
        }
        return flag;
    }


    /**
     * 获取外部存储根目录，未挂载时返回空串
     */
    public static String getExternalStorageDirectory() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        // Any state other than MEDIA_MOUNTED, such as read-only, gives the empty string.
        return sdDir != null ? sdDir.toString() : "";
    }


    //返回根据文件名返回其内容
    public static String getMetaInfData(Context context, String file) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;

        try {
            // sourceDir is the path of the installed package, which is opened here as a zip
            // archive.
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // This is an exact, case-sensitive match on the full entry path, and the first
                // matching entry is the one returned.
                if (entryName.equals(file)) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(entry), "utf-8"));
                    StringBuffer bf = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so lines are joined with nothing between
                        // them: an entry holding "a" and "b" on two lines yields "ab".
                        bf.append(line);
                    }
                    br.close();
                    return bf.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no entry matches or when opening or reading the archive failed.
        return "";
    }
}
