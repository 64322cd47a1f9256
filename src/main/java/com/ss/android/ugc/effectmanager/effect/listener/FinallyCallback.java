/*
 * Single-method hook, onFinally, for signalling that an operation has ended.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

public interface FinallyCallback {
  void onFinally();
}
