/*
 * Immutable pairing of an Effect with an ApiError, exposed as public final fields instead of
 * getters; both are fixed at construction.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

public class EffectEvent extends BaseResult {

    public final Effect effect;

    public final ApiError exception;

    public EffectEvent(Effect effect, ApiError exception) {
        this.effect = effect;
        this.exception = exception;
    }
}
