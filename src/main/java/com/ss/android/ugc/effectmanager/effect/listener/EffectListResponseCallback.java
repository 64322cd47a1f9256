/*
 * Delivers a parsed EffectListResponse on success, or an ApiError when the request fails.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.EffectListResponse;

public interface EffectListResponseCallback {
  void onSuccess(EffectListResponse result);

  void onFail(ApiError e);
}
