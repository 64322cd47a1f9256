/*
 * Delivers a FavoriteModel on success, or an ApiError when the favorites operation fails.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.FavoriteModel;

public interface FavoriteCallback {
  void onSuccess(FavoriteModel favoriteModel);

  void onFail(ApiError exception);
}
