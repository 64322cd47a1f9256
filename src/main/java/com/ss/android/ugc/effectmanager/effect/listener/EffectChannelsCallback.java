/*
 * Delivers an EffectChannels result when fetching succeeds, or the ApiError that describes why it
 * failed.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannels;

public interface EffectChannelsCallback {
  void onFail(ApiError e);

  void onSuccess(EffectChannels result);
}
