/*
 * Holds a success flag, a list of effect id strings and an ApiError, all read through getters
 * only.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class EffectIdsResult extends BaseResult {

	private boolean success;

	private List<String> effectIds = new ArrayList<>();
	
	private ApiError exception;

	/**
	 * Copies ids into its own list, so later edits to the argument don't reach this result; a null
	 * ids throws NullPointerException from addAll.
	 */
	public EffectIdsResult(boolean success, List<String> ids, ApiError exception) {
		this.success = success;
		this.effectIds.clear();
		this.effectIds.addAll(ids);
		this.exception = exception;
	}

	public ApiError getException() {
		return exception;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<String> getEffectIds() {
		return effectIds;
	}
}
