/*
 * Queues background work onto one executor made by ThreadPool.single, held by a lazily created
 * shared instance.
 */
package xcrash.report;

import com.sy.perfermence.utils.ThreadPool;

import java.util.concurrent.ExecutorService;

/**
 * One background thread for the crash monitor's parsing and network work, in the order given.
 */
public class TaskExecutor {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance, so two
     * racing callers cannot end up with different executors.
     */
    private static volatile TaskExecutor instance;
    private final ExecutorService executor = ThreadPool.single("xcrash-report");

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
