/*
 * Download result holding an Effect and an ApiError, plus progress and totalSize, which are set
 * only through chaining setters.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

public class EffectDownloadResult extends BaseResult {

	private Effect effect;
	
	private int progress;
	
	private long totalSize;

	private ApiError exception;

	public Effect getEffect() {
		return effect;
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}
	
	public ApiError getException() {
		return exception;
	}
	
	public void setException(ApiError exception) {
		this.exception = exception;
	}
	
	/**
	 * Unlike EffectDownloadProgress, this constructor leaves progress and totalSize at the Java
	 * defaults of 0 rather than -1.
	 */
	public EffectDownloadResult(Effect effect, ApiError exception) {
		this.effect = effect;
		this.exception = exception;
	}

	/**
	 * Returns this, so a result can be built as new EffectDownloadResult(e,
	 * null).setProgress(50).setTotalSize(n).
	 */
	public EffectDownloadResult setProgress(int progress) {
		this.progress = progress;
		return this;
	}

	public int getProgress() {
		return progress;
	}

	public EffectDownloadResult setTotalSize(long totalSize) {
		this.totalSize = totalSize;
		return this;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
