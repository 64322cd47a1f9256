/*
 * Starts an AsyncTask with its parameters, choosing once at class load between a plain execute
 * call and, on Honeycomb and later, a run on the shared thread pool; any exception from starting
 * the task is swallowed.
 */
package com.ss.union.gamecommon.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskExecutor {

	static AsyncTaskExecutorImpl executorImpl;

	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executorImpl = new HoneycombAsyncTaskExecutor();
		} else {
			executorImpl = new AsyncTaskExecutorImpl();
		}
	}

	public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
		executorImpl.execute(task, params);
	}

	private static class AsyncTaskExecutorImpl {
		public <T> void execute(AsyncTask<T, ?, ?> runner, T... args) {
			try {
				runner.execute(args);
			} catch (Throwable t) {
				// ignore, best effort
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class HoneycombAsyncTaskExecutor extends AsyncTaskExecutorImpl {
		@Override
		public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
			try {
				// Passing the pool executor explicitly lets tasks run in parallel rather than on
				// the serial default.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} catch (Throwable e) {
			}
		}
	}
}
