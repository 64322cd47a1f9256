/*
 * Outcome with no payload: onSuccess or onFailed, plus an onFinally hook.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;

public interface ResultCallback {
  void onSuccess();

  void onFailed(ApiError error);
  void onFinally();
}
