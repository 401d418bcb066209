/*
 * Runs submitted tasks on one shared pool of 30 fixed threads; after shutDown, further submissions
 * are rejected.
 */
package com.evbevan.lightapp.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 */
public class ThreadPoolUtil {

	static ExecutorService pool = Executors.newFixedThreadPool(30);

	/**
	 * 提交任务到线程池执行
	 */
	public static void executeRunnable(Runnable runnable) {
		pool.execute(runnable);
	}

	/**
	 * 停止线程池
	 */
	public static void shutDown() {
		pool.shutdown();
	}

}
