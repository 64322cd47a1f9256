/*
 * Extends EffectCallback with progress updates that carry a progress value and the bytes received.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

public interface EffectProgressCallback extends EffectCallback {
  void onProgress(Effect effect, int progress, long reciveByte);
}
