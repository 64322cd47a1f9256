// Stand-in for the ad network SDK: the dislike dialog of an ad and its callback.
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {

    TTAdDislike() {
    }

    public interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String value);
    }
}
