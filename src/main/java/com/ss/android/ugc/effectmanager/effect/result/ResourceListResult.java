/*
 * Result of a resource-list fetch, built from either a ResourceListModel or an ApiError.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.ResourceListModel;

public class ResourceListResult extends BaseResult {

	private ApiError exception;

	private ResourceListModel result;

	/**
	 * Success case: exception stays null.
	 */
	public ResourceListResult(ResourceListModel resourceListModel) {
		this.result = resourceListModel;
	}

	public ResourceListModel getResult() {
		return result;
	}

	public void setResult(ResourceListModel result) {
		this.result = result;
	}

	public ApiError getException() {
		return exception;
	}

	/**
	 * Failure case: result stays null, and because the error has no setter it is fixed here.
	 */
	public ResourceListResult(ApiError exception) {
		this.exception = exception;
	}
}
