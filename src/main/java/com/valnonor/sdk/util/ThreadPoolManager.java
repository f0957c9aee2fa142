/*
 * Lazily creates one process-wide instance that owns a cached thread pool, and runs each added
 * task on it. getInstance is synchronized, so concurrent first calls still share one pool.
 */
package com.valnonor.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared executor for the SDK's background work.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }
}
