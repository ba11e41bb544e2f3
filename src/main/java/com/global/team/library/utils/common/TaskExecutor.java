/*
 * Runs background tasks on one process-wide fixed thread pool, created on the first getInstance
 * call and kept for the life of the process.
 */
package com.global.team.library.utils.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool of worker threads for work that must leave the main thread.
 */
public class TaskExecutor {
    private static TaskExecutor instance;
    private final ExecutorService executor;

    private TaskExecutor() {
        // At least two threads: one core still gets 2, eight cores get 8; extra tasks wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(BackgroundTask task) {
        executor.execute(task);
    }
}
