package com.brilavan.core.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs SDK work (network, files) on background threads. Tasks may block for a long time
 * (retry sleeps), so each runs on its own pooled thread.
 */
public class TaskExecutor {

    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * The cached pool adds a thread for each concurrent task and reuses idle ones, so a sleeping
     * task never delays another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sdk-task");
            // Daemon threads do not keep the process alive.
            t.setDaemon(true);
            return t;
        }
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
