/*
 * Result holder that pairs an EffectListResponse with an ApiError; both are set by the constructor
 * and can be replaced through setters.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.EffectListResponse;

public class EffectListResponseResult extends BaseResult {

    private EffectListResponse effectListResponse;

    private ApiError exception;

    public EffectListResponse getEffectListResponse() {
        return effectListResponse;
    }

    public void setEffectListResponse(EffectListResponse effectListResponse) {
        this.effectListResponse = effectListResponse;
    }

    public ApiError getException() {
        return exception;
    }

    public void setException(ApiError exception) {
        this.exception = exception;
    }

    /**
     * The parameter is named effectResponse but fills the effectListResponse field, and neither
     * argument is checked for null.
     */
    public EffectListResponseResult(EffectListResponse effectResponse, ApiError exception) {
        this.effectListResponse = effectResponse;
        this.exception = exception;
    }
}
