/*
 * Holds the inputs for editing a recorded video, including whether to share it once editing
 * finishes.
 */
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.media.MicroAppInfo;

public class ShareEditConfig {
    public String inputVideoPath;
    public Activity activity;
    public boolean dyShareAfterEditedVideo = true;
    public MicroAppInfo dyMicroAppInfo;
    public String backClassName;
}
