/*
 * Delivers an EffectNetModel on success, or an ApiError on failure, for a network request.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.net.EffectNetModel;

public interface EffectNetCallback {
  void onSuccess(EffectNetModel effectNetModel);

  void onFail(ApiError e);
}
