/*
 * Contract for starting the download of one effect from a DownloadRequest, returning a
 * ListenableTask that yields an EffectDownloadResult.
 */
package com.ss.android.ugc.effectmanager.effect.fetcher;

import com.ss.android.ugc.effectmanager.effect.callback.ListenableTask;
import com.ss.android.ugc.effectmanager.effect.result.EffectDownloadResult;

public interface EffectFetcher {
  ListenableTask<EffectDownloadResult> fetchEffect(DownloadRequest downloadRequest);
}
