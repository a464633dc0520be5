package com.sy.perfermence.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs sampling reads and server calls off the caller's thread, one after another in order.
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "perf-pool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
