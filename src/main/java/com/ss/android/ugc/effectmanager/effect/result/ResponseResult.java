/*
 * Result holder that pairs an EffectTag response with an ApiError; each is set by the constructor
 * and can be replaced through its setter.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.EffectTag;

public class ResponseResult extends BaseResult {

    private EffectTag response;

    private ApiError exception;

    public EffectTag getResponse() {
        return response;
    }

    public void setResponse(EffectTag response) {
        this.response = response;
    }

    public ApiError getException() {
        return exception;
    }

    public void setException(ApiError exception) {
        this.exception = exception;
    }

    /**
     * Both values are stored as given, and nothing stops them from being null or set together.
     */
    public ResponseResult(EffectTag response, ApiError exception) {
        this.response = response;
        this.exception = exception;
    }
}
