/*
 * Callback contract that ListenableTask forwards its events to; every method receives the task
 * itself, so one listener can serve several tasks.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import com.ss.android.ugc.effectmanager.common.task.ApiError;

public interface TaskListener<T> {

	void onStart(ListenableTask<T> task);

	void onFinally(ListenableTask<T> task);

	void onResponse(ListenableTask<T> task, T result);

	void onFailed(ListenableTask<T> task, ApiError error);

	void onProgress(ListenableTask<T> task, int progress, long size);

}
