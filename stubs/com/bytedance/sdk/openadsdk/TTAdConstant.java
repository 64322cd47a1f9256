// Stand-in for the ad network SDK: constants shared by its ad types.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    /**
     * Interaction type of the placeholder ads: tapping offers an app download.
     */
    static final int INTERACTION_TYPE_DOWNLOAD = 4;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
