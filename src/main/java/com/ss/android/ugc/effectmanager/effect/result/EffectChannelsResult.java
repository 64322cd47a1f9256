/*
 * Result holder that pairs an EffectChannels value with an ApiError; both come from the
 * constructor and each has a setter.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannels;

public class EffectChannelsResult extends BaseResult {

	private EffectChannels effectChannels;
	
	private ApiError exception;

	public EffectChannels getEffectChannels() {
		return effectChannels;
	}

	public void setEffectChannels(EffectChannels effectChannels) {
		this.effectChannels = effectChannels;
	}
	
	public ApiError getException() {
		return exception;
	}
	
	public void setException(ApiError exception) {
		this.exception = exception;
	}
	
	/**
	 * Arguments are stored as given with no checks, and nothing prevents both from being set at
	 * once.
	 */
	public EffectChannelsResult(EffectChannels effectChannels, ApiError exception) {
		this.effectChannels = effectChannels;
		this.exception = exception;
	}
}
