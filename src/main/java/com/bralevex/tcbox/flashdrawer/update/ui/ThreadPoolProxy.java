/*
 * Wraps a ThreadPoolExecutor that is built on first use and rebuilt whenever the previous one has
 * been shut down or terminated; submit, execute and remove each ensure a pool exists before
 * delegating. The work queue is an unbounded LinkedBlockingQueue, so once the core threads are
 * busy, tasks wait in the queue and the pool never grows past its core size. Tasks the executor
 * rejects are dropped without notice by DiscardPolicy.
 */
package com.bralevex.tcbox.flashdrawer.update.ui;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxy {
	private int corePoolSize;
	private int maxPoolSize;
	private long keepAliveMillis;
	ThreadPoolExecutor pool;

	public ThreadPoolProxy(int corePoolSize, int maxPoolSize, long keepAliveTime) {
		super();
		this.corePoolSize = corePoolSize;
		this.maxPoolSize = maxPoolSize;
		this.keepAliveMillis = keepAliveTime;
	}


	private void ensurePool() {

		// Checked once without the lock and again with it. The lock is on the class, so every
		// instance shares it.
		if (pool == null || pool.isShutdown() || pool.isTerminated()) {
			synchronized (ThreadPoolProxy.class) {
				if (pool == null || pool.isShutdown() || pool.isTerminated()) {
					TimeUnit millis = TimeUnit.MILLISECONDS;
					LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
					ThreadFactory threadFactory = Executors.defaultThreadFactory();
					RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
					// keepAliveMillis is read as milliseconds here, whatever the constructor
					// parameter is called.
					pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis, millis, workQueue,
							threadFactory, handler);
				}
			}
		}
	}

	public Future<?> submit(Runnable task) {
		ensurePool();
		return pool.submit(task);
	}
	/**
	 * 执行任务
	 * @param task
	 */
	public void execute(Runnable task){
		ensurePool();
		pool.execute(task);
	}
	
	/**
	 * remove only takes tasks still waiting in the queue. Tasks given to submit are wrapped in a
	 * FutureTask, so only tasks given to execute can be found by the Runnable passed here.
	 */
	public void remove(Runnable task){
		ensurePool();
		pool.remove(task);
	}

	

}
