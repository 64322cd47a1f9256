/*
 * Receives one Effect on success, or an ApiError when that effect cannot be obtained.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

public interface SingleEffectCallback {
  void onSuccess(Effect effect);

  void onFail(ApiError apiResponse);
}
