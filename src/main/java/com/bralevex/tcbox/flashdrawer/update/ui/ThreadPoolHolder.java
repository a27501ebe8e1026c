/*
 * Lazily creates one shared ThreadPoolProxy with 10 core threads, 10 maximum threads and a 3000 ms
 * keep-alive, using double-checked locking.
 */
package com.bralevex.tcbox.flashdrawer.update.ui;

/**
 * 下载线程池管理
 */
public class ThreadPoolHolder {
	static ThreadPoolProxy proxy;

	public static ThreadPoolProxy getDownLoadThreadPoolProxy() {
		if (proxy == null) {
			synchronized (ThreadPoolHolder.class) {
				if (proxy == null) {
					proxy = new ThreadPoolProxy(10, 10, 3000);
				}
			}
		}
		return proxy;
	}

}
