/*
 * Runs use-case work on a thread pool and posts success and error callbacks through an Android
 * Handler. The callbacks therefore run on the thread that owns the handler's Looper, not on the
 * worker thread that produced the result.
 */
package com.bralevex.tcbox.flashdrawer.base;

import android.os.Handler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadDispatcher implements ResponseDispatcher {

    public static final int POOL_SIZE = 8;
    public static final int MAX_POOL_SIZE = 128;
    public static final int TIMEOUT = 30;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object. That
     * thread must have a Looper, and every callback posted below runs on it.
     */
    private final Handler mainHandler = new Handler();

    ThreadPoolExecutor executor;

    public ThreadDispatcher() {
        // Eight core threads and an eight-slot queue. When both are full, extra threads start up
        // to 128, and idle extras stop after 30 seconds. Beyond that, execute throws
        // RejectedExecutionException under the default AbortPolicy.
        executor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, TIMEOUT, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(POOL_SIZE));
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValues> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The response and callback are captured as finals. The callback fires later on
                // the handler thread, not at the moment notifyResponse is called.
                callback.onSuccess(response);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValues> void onError(final int errorCode, final String errorMsg,
                                 final UseCase.UseCaseCallback<V> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

}
