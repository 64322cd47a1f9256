/*
 * Wraps the ad SDK's dislike dialog and forwards both calls to it unchanged, so all behavior is
 * the SDK dialog's own.
 */
package com.ss.union.sdk.ad.dislike;

import com.bytedance.sdk.openadsdk.TTAdDislike;

/**
 * 广告“不喜欢”弹窗，包装 SDK 的弹窗
 */
public class DislikeDialog {
    /**
     * If this is null, both forwarding methods throw NullPointerException.
     */
    private final TTAdDislike dislike;

    public DislikeDialog(TTAdDislike dislike) {
        this.dislike = dislike;
    }

    public void setDislikeInteractionCallback(TTAdDislike.DislikeInteractionCallback callback) {
        dislike.setDislikeInteractionCallback(callback);
    }

    public void showDislikeDialog() {
        dislike.showDislikeDialog();
    }
}
