/*
 * Result of a favorite-list fetch, built either from a FetchFavoriteListResponse or from an
 * ApiError.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.net.FetchFavoriteListResponse;

public class FavoriteListResult extends BaseResult {

	private ApiError exception;

	private FetchFavoriteListResponse result;

	/**
	 * Success constructor: exception stays null, so a non-null getException marks the failure
	 * case.
	 */
	public FavoriteListResult(FetchFavoriteListResponse fetchFavoriteListResponse) {
		this.result = fetchFavoriteListResponse;
	}

	/**
	 * Failure constructor: result stays null unless setResult is called later.
	 */
	public FavoriteListResult(ApiError exception) {
		this.exception = exception;
	}

	public FetchFavoriteListResponse getResult() {
		return result;
	}

	public void setResult(FetchFavoriteListResponse result) {
		this.result = result;
	}

	public ApiError getException() {
		return exception;
	}
}
