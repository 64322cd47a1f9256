/*
 * Tells the caller, through one of two methods, whether a tag needs updating.
 */
package com.ss.android.ugc.effectmanager.effect.listener;

public interface TagUpdateCallback {
  void onTagNeedNotUpdate();

  void onTagNeedUpdate();
}
