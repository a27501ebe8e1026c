package com.bralevex.tcbox.flashdrawer.base;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This class provide high-level concurrency Executor for application, including
 * <ol>
 * <li/> disk IO job executor,
 * <li/> network IO job executor,
 * <li/> main thread executor (runnable run on main thread)
 * </ol>
 */

public class AppExecutors {
    private final Executor diskIOExecutor;

    private final Executor networkIOExecutor;

    private final Executor mainThreadExecutor;

    private AppExecutors(Executor diskIOExecutor, Executor networkIOExecutor,
                         Executor mainThreadExecutor) {
        this.diskIOExecutor = diskIOExecutor;
        this.networkIOExecutor = networkIOExecutor;
        this.mainThreadExecutor = mainThreadExecutor;
    }

    public AppExecutors() {
        // One disk thread runs disk jobs one at a time in submission order. Up to three network
        // jobs run at once, and the rest wait in the queue.
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    public Executor diskIO() {
        return diskIOExecutor;
    }

    public Executor networkIO() {
        return networkIOExecutor;
    }

    public Executor mainThread() {
        return mainThreadExecutor;
    }

    /**
     * Always posts to the main looper, so the runnable runs later even when execute() is called on
     * the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void execute(@NonNull Runnable runnable) {
            handler.post(runnable);
        }
    }
}
