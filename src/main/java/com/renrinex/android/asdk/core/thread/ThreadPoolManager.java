/*
 * Lazily builds one shared ExecutorHolder, and inside it one ThreadPoolExecutor that runs
 * submitted tasks. Both are created on first use under a lock, and the executor is rebuilt if it
 * has been shut down.
 */
package com.renrinex.android.asdk.core.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager {
    public static ExecutorHolder instance;

    public static ExecutorHolder getInstance() {
        // Locks on the class so that concurrent first calls create only one holder.
        synchronized (ExecutorHolder.class) {
            if (instance == null) {
                instance = new ExecutorHolder();
            }
            return instance;
        }
    }

    public static final class ExecutorHolder {
        public int corePoolSize = 3;
        public int maximumPoolSize = 6;
        public long keepAliveTime = 1000;
        public ThreadPoolExecutor poolExecutor;

        public final void execute(Runnable runnable) {
            ThreadPoolExecutor executor;
            synchronized (this) {
                // The size fields are read only when the executor is created. With the unbounded
                // LinkedBlockingQueue, tasks queue once three threads are busy, so the pool does
                // not grow toward maximumPoolSize.
                if (poolExecutor == null || poolExecutor.isShutdown()) {
                    poolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<>(), Executors.defaultThreadFactory());
                }
                executor = poolExecutor;
            }
            // Submitted outside the lock, so a slow execute does not block other callers.
            executor.execute(runnable);
        }
    }
}
