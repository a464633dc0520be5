package com.obmelor.httprequest;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a hot-update patch from url to savePath on a worker thread and tells
 * SdkGameObject.OnDownloadPatchCallback "status=Progress,progress=<0-100>", then
 * "status=Done,savePath=<path>" or "status=Fail,msg=<error>".
 */
public class DownloadPatchManager {
    protected final String url;
    protected final String savePath;
    protected String callback = "OnDownloadPatchCallback";
    protected volatile boolean running;
    protected volatile boolean paused;
    protected volatile boolean cancelled;

    public DownloadPatchManager(String url, String savePath, String key, int expire) {
        this.url = url;
        this.savePath = savePath;
    }

    public void Init() {
        File parent = new File(savePath).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
    }

    /** Starts the download; ignored while one is running. */
    public synchronized void Download() {
        if (running) return;
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch();
                } catch (Exception e) {
                    Log.e("Unity", "[Download] " + url + ": " + e);
                    report("status=Fail,msg=" + e.getMessage());
                } finally {
                    running = false;
                }
            }
        }, "download").start();
    }

    private void fetch() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) throw new java.io.IOException("HTTP " + code);
        long total = conn.getContentLengthLong();
        long done = 0;
        int lastStep = -1;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(savePath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                while (paused && !cancelled) Thread.sleep(100);
                if (cancelled) return;
                out.write(buf, 0, n);
                done += n;
                int step = total > 0 ? (int) (done * 10 / total) : -1;
                if (step > lastStep) {
                    lastStep = step;
                    report("status=Progress,progress=" + step * 10);
                }
            }
        } finally {
            conn.disconnect();
        }
        report("status=Done,savePath=" + savePath);
    }

    protected void report(String msg) {
        if (!cancelled) UnityPlayer.UnitySendMessage("SdkGameObject", callback, msg);
    }
}
