/*
 * Contract for the host app's ID, platform type, channel, context and version, plus a hook that
 * reports event name-value pairs.
 */
package com.ss.union.gamecommon;

import android.content.Context;

import com.ss.union.gamecommon.network.NameValuePair;

import java.util.List;

public interface AppInfo {

  String getAppId();
  int getPlatformType();

  String getChannel();

  Context getContext();
  String getVersion();
  void reportEvents(List<NameValuePair> data, boolean isBackground);
}
