/*
 * Receives a FetchFavoriteListResponse on success; failure goes to onFailed, not to onFail as in
 * most of the neighbouring callbacks.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.net.FetchFavoriteListResponse;

public interface FavoriteListCallback {
  void onSuccess(FetchFavoriteListResponse response);

  void onFailed(ApiError error);
}
