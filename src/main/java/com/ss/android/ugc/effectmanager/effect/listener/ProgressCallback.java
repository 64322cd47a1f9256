/*
 * Reports progress as a value together with the count of bytes received.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

public interface ProgressCallback {
  void onProgress(int progress, long reciveByte);
}
