/*
 * Result holder that pairs a list of Effect objects with an ApiError, each replaceable through its
 * setter.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public class EffectListResult extends BaseResult {

	private List<Effect> effectList;
	
	private ApiError exception;

	public List<Effect> getEffectList() {
		return effectList;
	}

	public void setEffectList(List<Effect> effectList) {
		this.effectList = effectList;
	}
	
	public ApiError getException() {
		return exception;
	}
	
	public void setException(ApiError exception) {
		this.exception = exception;
	}
	
	/**
	 * The list is kept by reference rather than copied, unlike in EffectIdsResult, so changes to
	 * the caller's list show through getEffectList.
	 */
	public EffectListResult(List<Effect> effectList, ApiError exception) {
		this.effectList = effectList;
		this.exception = exception;
	}
}
