/*
 * Result holder that pairs an EffectNetModel with an ApiError; both can be replaced after
 * construction.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.net.EffectNetModel;

public class EffectResponseResult extends BaseResult {

    private EffectNetModel effectResponse;

    private ApiError exception;

    public EffectNetModel getEffectResponse() {
        return effectResponse;
    }

    public void setEffectResponse(EffectNetModel effectResponse) {
        this.effectResponse = effectResponse;
    }

    public ApiError getException() {
        return exception;
    }

    public void setException(ApiError exception) {
        this.exception = exception;
    }

    /**
     * The first parameter is named EffectNetModel, the same as its type. Inside the body that name
     * resolves to the parameter, whose value is stored in effectResponse.
     */
    public EffectResponseResult(EffectNetModel EffectNetModel, ApiError exception) {
        this.effectResponse = EffectNetModel;
        this.exception = exception;
    }
}
