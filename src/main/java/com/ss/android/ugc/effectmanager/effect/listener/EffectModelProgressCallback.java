/*
 * Adds progress reports to EffectModelCallback, giving a progress value and the number of bytes
 * received.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.effect.model.EffectModel;

public interface EffectModelProgressCallback extends EffectModelCallback {
  void onProgress(EffectModel effectModel, int progress, long reciveByte);
}
