/*
 * Delivers a ResourceListModel on success, or an ApiError when the resource list request fails.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.ResourceListModel;

public interface ResourceListCallback {
  void onSuccess(ResourceListModel result);

  void onFail(ApiError e);
}
