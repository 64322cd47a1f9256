/*
 * Result holder that pairs a FavoriteModel, kept in the panelInfoModel field, with an ApiError.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.FavoriteModel;

public class PanelInfoResult extends BaseResult {

	private FavoriteModel panelInfoModel;

	private ApiError exception;

	public FavoriteModel getPanelInfoModel() {
		return panelInfoModel;
	}

	public void setPanelInfoModel(FavoriteModel panelInfoModel) {
		this.panelInfoModel = panelInfoModel;
	}

	public ApiError getException() {
		return exception;
	}

	public void setException(ApiError exception) {
		this.exception = exception;
	}

	/**
	 * Stores both arguments unchecked; either may be null, and the setters can replace them later.
	 */
	public PanelInfoResult(FavoriteModel panelInfoModel, ApiError exception) {
		this.panelInfoModel = panelInfoModel;
		this.exception = exception;
	}
}
