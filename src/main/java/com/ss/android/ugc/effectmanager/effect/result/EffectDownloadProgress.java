/*
 * Progress report for an effect download, holding the EffectModel, an ApiError, a progress value
 * and a total size. The two-argument constructor fills progress and totalSize with -1. The setters
 * for those two fields return this, so calls can be chained.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.EffectModel;

public class EffectDownloadProgress extends BaseResult {

	private EffectModel effect;

	private ApiError exception;

	private int progress;

	private long totalSize;

	public EffectModel getEffect() {
		return effect;
	}

	public void setEffect(EffectModel effect) {
		this.effect = effect;
	}

	public ApiError getException() {
		return exception;
	}

	public void setException(ApiError exception) {
		this.exception = exception;
	}

	/**
	 * Example: new EffectDownloadProgress(model, null) gives getProgress() == -1 and
	 * getTotalSize() == -1 until setProgress or setTotalSize is called.
	 */
	public EffectDownloadProgress(EffectModel effect, ApiError exception) {
		this(effect, exception, -1, -1);
	}

	public EffectDownloadProgress(EffectModel effect, ApiError exception, int progress, long totalSize) {
		this.effect = effect;
		this.exception = exception;
		this.progress = progress;
		this.totalSize = totalSize;
	}

	public int getProgress() {
		return progress;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public EffectDownloadProgress setProgress(int progress) {
		this.progress = progress;
		return this;
	}

	public EffectDownloadProgress setTotalSize(long totalSize) {
		this.totalSize = totalSize;
		return this;
	}
}
