/*
 * Single-method hook, onFinally, for signalling that an operation has finished.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

public interface CompletionCallback {
  void onFinally();
}
