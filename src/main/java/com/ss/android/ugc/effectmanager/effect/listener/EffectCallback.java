/*
 * Follows one effect's operation from onStart to onSuccess or onFail; on failure the effect may be
 * null, while the ApiError is marked non-null.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

public interface EffectCallback {
  void onStart(Effect effect);

  void onSuccess(Effect effect);

  void onFail(@Nullable Effect effect, @NonNull ApiError e);
}
