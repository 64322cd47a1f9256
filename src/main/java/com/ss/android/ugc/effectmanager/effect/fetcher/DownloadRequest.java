/*
 * Bundles one effect, the URLs it can be downloaded from and the directory it goes into, ready for
 * EffectFetcher.fetchEffect. The fields are set only in the constructor.
 */
package com.ss.android.ugc.effectmanager.effect.fetcher;

import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.List;

public class DownloadRequest {
  private Effect effect;

  /**
   * Keeps the caller's list reference as passed, not a copy.
   */
  private List<String> downloadUrl;

  private String effectDir;

  public DownloadRequest(Effect effect, List<String> downloadUrls, String effectDir) {
    this.effect = effect;
    this.downloadUrl = downloadUrls;
    this.effectDir = effectDir;
  }

  public Effect getEffect() {
    return effect;
  }

  public List<String> getDownloadUrl() {
    return downloadUrl;
  }

  public String getEffectDir() {
    return effectDir;
  }
}
