/*
 * Result holder that reports whether an update check found an update, together with an ApiError.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;

public class CheckUpdateResult extends BaseResult {

	private boolean update;
	
	private ApiError exception;
	
	public ApiError getException() {
		return exception;
	}
	public void setException(ApiError exception) {
		this.exception = exception;
	}
	public boolean isUpdate() {
		return update;
	}
	public void setUpdate(boolean update) {
		this.update = update;
	}
	
	/**
	 * The flag and the error are stored independently, and the class does not tie update to the
	 * error being null.
	 */
	public CheckUpdateResult(boolean update, ApiError exception) {
		this.update = update;
		this.exception = exception;
	}
}
