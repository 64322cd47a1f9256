/*
 * Receives a list of Effect objects on success, or an ApiError when the list cannot be obtained.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public interface EffectListCallback {
  void onSuccess(List<Effect> effectList);

  void onFail(ApiError exception);
}
