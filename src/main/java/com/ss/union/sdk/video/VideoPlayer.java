/*
 * Plays one looping video into a TextureView through MediaPlayer. start() records the wish to play
 * and registers the player with VideoManager. The player opens only once both a path and a surface
 * exist, so whichever of start() and onSurfaceTextureAvailable comes second calls openPlayer.
 * Preparation is asynchronous, and its callback calls start() again, which then actually starts
 * playback. Losing the surface or leaving the window releases the MediaPlayer and resets prepared,
 * and a new surface reopens it if play was requested.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * 循环播放本地或网络视频的预览播放器（TextureView + MediaPlayer）
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoPlayer";
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private VideoController controller;
    private String path;
    private int type;
    private int videoId;
    /**
     * Set by onPrepared and reset by releasePlayer; start, pause and resume only touch mediaPlayer
     * while it is true.
     */
    private boolean prepared;
    /**
     * Stays true once start() is called, so a surface that arrives or returns later reopens
     * playback, and resume() knows playback was wanted.
     */
    private boolean playRequested;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(VideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    public void setUp(String path, Map<String, String> headers) {
        this.path = path;
        Log.i(TAG, "setUp type:" + type + ",videoId:" + videoId + ",path:" + path);
    }

    public void start() {
        playRequested = true;
        VideoManager.getInstance().setCurrent(this);
        if (prepared) {
            mediaPlayer.start();
            controller.onPlaying(true);
        } else if (surface != null) {
            openPlayer();
        }
    }

    void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    void resume() {
        if (prepared && playRequested && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    private void openPlayer() {
        // Without a path there is nothing to open, and an existing player means preparation is
        // under way or done, so no second MediaPlayer is created.
        if (path == null || mediaPlayer != null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (playRequested) {
                        start();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "openPlayer failed: " + e.getMessage());
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (playRequested) {
            openPlayer();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        releasePlayer();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself after the player
        // has been released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
        VideoManager.getInstance().clear(this);
    }
}
