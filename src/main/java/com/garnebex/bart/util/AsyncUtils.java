/*
 * Runs Runnables on one lazily created shared pool, and lets AsyncOperation subclasses compute a
 * result in the background and then get it on the main thread. An AsyncOperation is passed to
 * execute or submit like any Runnable. Its run calls runInBackground on a pool thread, then posts
 * runOnMainThread with that result through a Handler bound to the main Looper.
 */
package com.garnebex.bart.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncUtils {
	private static ThreadPoolExecutor queue;
	
	/*---------------------------------------------------------------------------
	 * Methods
	 */

	public static void execute(Runnable operation) {
		getQueue().execute(operation);
	}
	
	public static Future<?> submit(Runnable operation) {
		return getQueue().submit(operation);
	}
	
	private static ThreadPoolExecutor getQueue() {
		// With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only adds threads past the
		// core size when the queue refuses a task, so queued work runs on one thread in submission
		// order.
		if (queue == null) queue = new ThreadPoolExecutor(1, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		return queue;
	}

	/*---------------------------------------------------------------------------
	 * Interfaces
	 */

	public abstract static class AsyncOperation<T> implements Runnable {
		private static Handler sMainHandler = new Handler(Looper.getMainLooper());
		@Override
		public void run() {
			final T result = runInBackground();
			// The main-thread callback is skipped if the worker was interrupted, as when a Future
			// from submit is cancelled with interruption.
			if (!Thread.currentThread().isInterrupted()) sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					runOnMainThread(result);
				}
			});
		}
		
		public void runOnMainThread(T result) { }
		public abstract T runInBackground();
	}
}
