/*
 * Reports the outcome for an EffectModel; onFail passes the model together with the ApiError, so
 * the caller knows which one failed.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.EffectModel;

public interface EffectModelCallback {
  void onFail(EffectModel effectModel, ApiError e);

  void onSuccess(EffectModel effectModel);
}
