package com.sy.check.plugin.device;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the queued tasks one after another, in order, on its own thread.
 */
public class RequestQueue {
    public static RequestQueue instance;

    public final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public RequestQueue() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        tasks.take().run();
                    } catch (InterruptedException e) {
                        return;
                    } catch (RuntimeException e) {
                        Log.w("RequestQueue", "task failed", e);
                    }
                }
            }
        }, "SYRiskControl-requests");
        worker.setDaemon(true);
        worker.start();
    }
}
