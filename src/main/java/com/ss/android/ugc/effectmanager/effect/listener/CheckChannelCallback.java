/*
 * Receives the boolean result of a channel check, or the ApiError if the check fails.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;

public interface CheckChannelCallback {
  void checkChannelFailed(ApiError apiError);

  void checkChannelSuccess(boolean result);
}
