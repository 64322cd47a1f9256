/*
 * Reports the outcome of a channel request: a ChannelModel on success, or an ApiError on failure.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.common.task.ApiError;
import com.ss.android.ugc.effectmanager.effect.model.ChannelModel;

public interface ChannelCallback {
  void onFail(ApiError exception);

  void onSuccess(ChannelModel channels);
}
