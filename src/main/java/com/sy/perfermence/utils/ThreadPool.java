/*
 * Wraps one shared single-thread executor so that submitted sampling and network tasks run
 * serially in submission order. It also offers a factory for other named single-thread executors.
 */
package com.sy.perfermence.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs sampling reads and server calls off the caller's thread, one after another in order.
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    /**
     * Created together with the singleton; its worker thread is started by the first execute.
     */
    private final ExecutorService executor = single("perf-pool");

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    /** One daemon thread of that name, running the tasks given in order. */
    public static ExecutorService single(final String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                // Daemon, so a pending task never keeps the process's VM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void execute(Runnable runnable) {
        // A task that throws ends its worker, but the executor replaces it, so later tasks still
        // run.
        executor.execute(runnable);
    }
}
