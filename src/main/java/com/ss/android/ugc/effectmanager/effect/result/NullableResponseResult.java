/*
 * Result holder that pairs an EffectNetModel with an ApiError, with every field, getter, setter
 * and constructor parameter marked @Nullable.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import android.support.annotation.Nullable;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.net.EffectNetModel;

public class NullableResponseResult extends BaseResult {

    @Nullable private EffectNetModel response;

    @Nullable private ApiError exception;

    @Nullable public EffectNetModel getResponse() {
        return response;
    }

    public void setResponse(@Nullable EffectNetModel response) {
        this.response = response;
    }

    @Nullable public ApiError getException() {
        return exception;
    }

    public void setException(@Nullable ApiError exception) {
        this.exception = exception;
    }

    /**
     * The annotations tell callers and Android lint that either value may be absent, so results
     * from both getters need null checks before use.
     */
    public NullableResponseResult(@Nullable EffectNetModel response,
                                  @Nullable ApiError exception) {
        this.response = response;
        this.exception = exception;
    }
}
