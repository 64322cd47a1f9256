/*
 * Delivers a list of strings on success, or an ApiError on failure.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;

import java.util.List;

public interface StringListCallback {
  void onSuccess(List<String> list);

  void onFail(ApiError exception);
}
