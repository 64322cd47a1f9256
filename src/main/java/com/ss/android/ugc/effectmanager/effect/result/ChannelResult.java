/*
 * Result holder for a channel lookup that carries a ChannelModel and an ApiError; both are set by
 * the constructor and can be replaced through setters.
 */
package com.ss.android.ugc.effectmanager.effect.result;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.common.task.BaseResult;
import com.ss.android.ugc.effectmanager.effect.model.ChannelModel;

public class ChannelResult extends BaseResult {

    private ChannelModel effectChannels;

    private ApiError exception;

    public ChannelModel getEffectChannels() {
        return effectChannels;
    }

    public void setEffectChannels(ChannelModel effectChannels) {
        this.effectChannels = effectChannels;
    }

    public ApiError getException() {
        return exception;
    }

    public void setException(ApiError exception) {
        this.exception = exception;
    }

    /**
     * Both arguments are stored as given, with no null checks, so either may be null.
     */
    public ChannelResult(ChannelModel effectChannels, ApiError exception) {
        this.effectChannels = effectChannels;
        this.exception = exception;
    }
}
