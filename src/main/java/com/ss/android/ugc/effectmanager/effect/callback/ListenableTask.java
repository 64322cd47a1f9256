/*
 * Wraps a task so its lifecycle events (start, progress, response, failure, finally) reach one
 * optional TaskListener, and keeps a cancel flag. Each onX method passes its arguments straight to
 * the listener and does nothing while no listener is set. cancel only sets the flag that
 * isCanceled reports.
 */
package com.ss.android.ugc.effectmanager.effect.callback;

import android.support.annotation.NonNull;

import com.ss.android.ugc.effectmanager.common.task.ApiError;

public class ListenableTask<T> {

	private TaskListener<T> listener;

	private boolean canceled;

	public void onStart(ListenableTask<T> task) {
		if (listener != null) {
			listener.onStart(task);
		}
	}

	public void onFinally(ListenableTask<T> task) {
		if (listener != null) {
			listener.onFinally(task);
		}
	}

	public void onResponse(ListenableTask<T> task, T result) {
		if (listener != null) {
			listener.onResponse(task, result);
		}
	}

	public void onFailed(ListenableTask<T> task, ApiError error) {
		if (listener != null) {
			listener.onFailed(task, error);
		}
	}

	public void onProgress(ListenableTask<T> task, int progress, long size) {
		if (listener != null) {
			listener.onProgress(task, progress, size);
		}
	}

	/**
	 * Replaces any earlier listener, since only one is held at a time.
	 */
	public void setListener(@NonNull TaskListener<T> listener) {
		this.listener = listener;
	}

	public void execute() {

	}

	public void cancel() {
		this.canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

}
