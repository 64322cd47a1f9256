/*
 * A cover image layered over the video surface. VideoPlayer adds it as a full-size child above its
 * TextureView and calls onPlaying(true) when playback starts, which hides the cover.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 播放器上层的封面，开始播放后隐藏
 */
public class VideoController extends FrameLayout {
    private ImageView coverView;

    public VideoController(Context context) {
        super(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnail(Bitmap thumbnail) {
        coverView.setImageBitmap(thumbnail);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    /**
     * Package-private, so only the player drives it; passing false shows the cover again.
     */
    void onPlaying(boolean playing) {
        coverView.setVisibility(playing ? GONE : VISIBLE);
    }
}
