/*
 * Receives an EffectTag when the tag lookup succeeds, or an ApiError that describes the failure.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.EffectTag;

public interface EffectTagResultCallback {
  void onSuccess(final EffectTag tag);

  void onFail(ApiError error);
}
