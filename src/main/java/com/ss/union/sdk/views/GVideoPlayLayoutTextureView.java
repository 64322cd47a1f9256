/*
 * Plays a muted, looping video in a TextureView inflated from a layout resource. config() stores
 * the path and builds a fresh MediaPlayer; when the texture's surface becomes available it is
 * attached and prepareAsync() runs, then onPrepared() starts playback and seeks to any saved
 * position, and onCompletion() restarts it. When the surface is destroyed the position is saved
 * and the player released, so the next surface rebuilds the player from videoPath. The State field
 * gates pause(), resume() and prepareMediaPlayer().
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import app.log.GameLog;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.login.sdk.event.AdEventLogger;

public class GVideoPlayLayoutTextureView extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, TextureView.SurfaceTextureListener {
    public static final String TAG = "GVideoPlayLayout";
    private boolean notStarted = true;
    // notStarted初始值为true
    // surfaceCreated时设置为false

    private MediaPlayer mediaPlayer;

    // 当前可用的 surface，config 换视频后新建的 MediaPlayer 也要设置它
    private Surface surface;

    // surface销毁时记录的播放位置
    private int savedPosition;

    // 当前MediaPlayer设置的视频路径
    private String videoPath;

    // 表明视频播放状态
    enum State {
        INIT(0),
        SURFACE_CREATED(1),
        PREPARED(2),
        PLAYING(3),
        PAUSED(4);
        /**
         * value orders the states; prepareMediaPlayer() allows SURFACE_CREATED (1) or any later
         * state.
         */
        int value;

        private State(int i) {
            value = i;
        }
    }

    private State state = State.INIT;

    public GVideoPlayLayoutTextureView(@NonNull Context context) {
        super(context);
        setupTextureView(context);
    }

    public GVideoPlayLayoutTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupTextureView(context);
    }

    public GVideoPlayLayoutTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTextureView(context);
    }

    private void setupTextureView(Context context) {
        // TextureView静态资源文件tt_ss_video_play_layout_texture.xml
        View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtils.getInstance().getResourceId("layout","tt_ss_video_play_layout_texture"), this);
        TextureView textureView = (TextureView) rootView.findViewById(ResourceUtils.getInstance().getResourceId("id", "texture_view"));
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Releases any previous player and builds a muted one wired to this view's listeners; returns
     * false if any step throws, such as setDataSource rejecting the path.
     */
    private boolean initMediaPlayer(String videoPath) {
        boolean succeeded = true;
        try {
            this.videoPath = videoPath;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.reset();
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnInfoListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setVolume(0, 0);
            this.mediaPlayer.setOnSeekCompleteListener(this);
            this.mediaPlayer.setDataSource(videoPath);
            if (surface != null) {
                this.mediaPlayer.setSurface(surface);
            }
        } catch (Exception e) {
            GameLog.i("LightGameLog", TAG, "Exception:" + e.getMessage());
            succeeded = false;
        }
        return succeeded;
    }

    public boolean config(String videoPath) {
        GameLog.i("LightGameLog", TAG, "config() videoPath:" + videoPath);
        // Once a surface has existed, the old player is released and savedPosition cleared, so the
        // new video starts from the beginning instead of the old one's position.
        if (!notStarted) {
            reset();
        }
        if (!CommonUtils.isNotEmpty(videoPath)) {
            return false;
        }
        // No preparation happens here; if the surface already exists, the caller must call
        // startPlay(), because onSurfaceTextureAvailable() will not fire again and state is
        // SURFACE_CREATED after reset.
        return initMediaPlayer(videoPath);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.info(TAG, "onCompletion" + this.mediaPlayer.isPlaying());
        // Starting after completion replays from the beginning, which makes the video loop.
        this.mediaPlayer.start();
    }

    /**
     * @return 返回 true为自己处理了，返回false会调用回调
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtils.info(TAG, "onError what:" + i + ",extra:" + i1);
        // Returning false makes MediaPlayer call onCompletion() next, which restarts playback.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        LogUtils.debug(TAG, "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        GameLog.i("LightGameLog", TAG, "onPrepared" + savedPosition);
        // PREPARED is only momentary because playback starts at once, so resume() in practice acts
        // from PAUSED.
        this.state = State.PREPARED;
        this.mediaPlayer.start();
        this.state = State.PLAYING;
        // A nonzero savedPosition comes from a surface destroyed while playing; seeking after
        // start resumes there, while 0 plays from the start.
        if (savedPosition != 0) {
            this.mediaPlayer.seekTo(savedPosition);
        }
        AdEventLogger.onEvent("cross_promotion", "material_play", null);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        LogUtils.info(TAG, "onSeekComplete");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        state = State.SURFACE_CREATED;
        notStarted = false;
        LogUtils.debug(TAG, "surfaceCreated");
        surface = new Surface(surfaceTexture);
        // The player is null when an earlier surface was destroyed, since release() cleared it; it
        // is rebuilt from the stored videoPath.
        if (mediaPlayer == null) {
            initMediaPlayer(videoPath);
        }
        mediaPlayer.setSurface(surface);
        prepareMediaPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    /**
     * @param surfaceTexture texture view销毁即surfaceDestroyed时：
     *                       <li>如果mediaPlayer isPlaying(),记录videoPosition,并stop;</li>
     *                       <li>调用release()，将释放该VideoView的相关资源。</li>
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        LogUtils.info(TAG, "surfaceDestroyed");

        // The position is saved only while playing, so a paused player keeps the earlier
        // savedPosition. A config with an empty path leaves no player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            LogUtils.info(TAG, "surfaceDestroyed videoPosition:" + savedPosition);
            mediaPlayer.stop();
        }
        // release() frees the player, and clearing surface keeps a later config() from attaching
        // the destroyed one.
        release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogUtils.debug(TAG, "onWindowVisibilityChanged visibility:" + visibility + ",getVisibility :" + this.getVisibility());
    }

    public void pause() {
        GameLog.i("LightGameLog", TAG, "pause()");
        // Only PLAYING can pause; calls in any other state are ignored.
        if (this.state == State.PLAYING && this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            state = State.PAUSED;
        }
    }

    /**
     * state不低于SURFACE_CREATED时才调用mediaPlayer.prepareAsync()
     */
    public void prepareMediaPlayer() {
        GameLog.i("LightGameLog", TAG, "prepareMediaPlayer() state:" + state);
        // In INIT (0), before any surface has appeared, nothing is prepared, so startPlay() does
        // nothing and onSurfaceTextureAvailable() prepares instead.
        if (state.value >= State.SURFACE_CREATED.value) {
            mediaPlayer.prepareAsync();
        }
    }

    public void release() {
        try {
            // Dropping back to SURFACE_CREATED makes pause() and resume() ignore the released
            // player while still allowing a later prepareMediaPlayer().
            this.state = State.SURFACE_CREATED;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "release() Exception:" + e.getMessage());
        }
    }

    public void reset() {
        release();
        state = State.SURFACE_CREATED;
        // Unlike release(), which keeps savedPosition for the next surface to resume from, reset
        // starts the next video from 0.
        savedPosition = 0;
    }

    public void resume() {
        GameLog.i("LightGameLog", TAG, "resume(), state:" + state);
        // Resumes only from PREPARED or PAUSED with a player present; from PLAYING or after
        // release it does nothing.
        if ((this.state == State.PREPARED || this.state == State.PAUSED) && this.mediaPlayer != null) {
            this.mediaPlayer.start();
            this.state = State.PLAYING;
        }
    }

    public void startPlay() {
        prepareMediaPlayer();
    }
}
