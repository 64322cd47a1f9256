/*
 * Same shape as EffectNetCallback: receives an EffectNetModel when the request succeeds, or an
 * ApiError when it fails.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.net.EffectNetModel;

public interface EffectNetResultCallback {
  void onSuccess(EffectNetModel listEffectNetResult);

  void onFail(ApiError apiResponse);
}
