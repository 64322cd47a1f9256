/*
 * Callbacks BaseFragment relays from its onResume, onPause, onStop and onDestroy.
 */
package com.ss.union.gamecommon.fragment;

public interface LifecycleListener {
  void onResume();

  void onPause();

  void onStop();

  void onDestroy();
}
