/*
 * Previews a recording made of one or more clip paths through the shared MvEditorManager, drawn on
 * a SurfaceView, and returns the user's share or cancel choice to the hosting activity. onCreate
 * takes audio focus and creates a handler whose message 585 refreshes progress and reschedules
 * itself every second. onViewCreated wires the controls, and setupPlayer registers render, start
 * and fail listeners before starting the preview; onDestroy clears them and releases focus.
 * resumePending separates double-tap pauses from pauses forced by leaving, which onResume undoes.
 * Sharing without scopes runs Douyin authorization, and handleMsg then retries it.
 */
package com.ss.union.sdk.video.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.vesdk.VEListener;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.gamecommon.util.ViewUtils;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.result.OauthLoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.fragment.BasePageFragment;
import com.ss.union.sdk.video.NetworkUtils;
import com.ss.union.sdk.video.TimeUtils;

import app.log.GameLog;
import app.login.OauthManager;
import app.videoedit.MvEditorManager;

public class MvPreviewFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {
    FrameLayout surfaceLayout;
    ImageView closeButton, playButton;
    LinearLayout shareLayout;
    private LinearLayout loadingLayout;
    ProgressBar progressBar;
    SurfaceView surfaceView;
    /**
     * Clip paths from the arguments; setupPlayer needs them non-null and passes one tag per path.
     */
    String[] paths;
    /**
     * Shared singleton, so the listeners set on it here are cleared in onDestroy.
     */
    private MvEditorManager mvPlayer;
    int orientation;
    private TextView positionText, durationText;
    private LinearLayout playTimeLayout;
    /**
     * True after a pause the user did not choose; onResume then resumes playback once and clears
     * it.
     */
    private boolean resumePending = false;
    int type;
    /**
     * Drives the one-second progress loop with message 585; removing that message is what stops
     * the loop.
     */
    private Handler progressHandler;
    private boolean visible = false;
    /**
     * Non-null while focus is held by requestAudioFocus; abandonAudioFocus resets it.
     */
    AudioManager audioManager;
    AudioFocusRequest audioFocusRequest;

    private void updatePlayProgress() {
        GameLog.error("MVPreviewFragment", "updatePlayProgress");
        int time = mvPlayer.getCurrentPosition();
        int duration = mvPlayer.getDuration();
        // The bar shows a percentage of the duration: position 30 of 120 gives 25. A duration of 0
        // makes the float division NaN or infinite, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        progressBar.setProgress((int) (time * 100f / duration));
        positionText.setText(TimeUtils.format(time));
        durationText.setText(TimeUtils.format(duration));
    }

    private void cancelProgressUpdates() {
        GameLog.error("MVPreviewFragment", "cancelUpdateProgress");
        progressHandler.removeMessages(585);
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    private void requestAudioFocus() {
        // Asks only while audioManager is unset, so repeated calls do nothing until
        // abandonAudioFocus clears it.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Before O the old call with no listener is used; from O on, the AudioFocusRequest
                // is kept so that exact object can be abandoned. Both ask for transient gain, and
                // the result is only logged; playback does not wait on it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    GameLog.info("MVPreviewFragment", "request audio result ==" + result);
                } else {
                    audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
                    int result = audioManager.requestAudioFocus(audioFocusRequest);
                    GameLog.info("MVPreviewFragment", ">= O request audio result ==" + result);
                }
            }
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(null);
            } else {
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
            }
            // Clearing it lets a later requestAudioFocus ask again.
            audioManager = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (args != null) {
            type = args.getInt("type");
            paths = args.getStringArray("paths");
        }
        AdEventLogger.onEvent("Light_GAME", "window_show", "record_screen_preview_window");
        mvPlayer = MvEditorManager.getInstance();
        requestAudioFocus();
        // Each tick updates the bar and schedules the next one a second later, so one start
        // message keeps the loop running until message 585 is removed.
        progressHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 585) {
                    updatePlayProgress();
                    progressHandler.sendEmptyMessageDelayed(585, 1000L);
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_mv_preview"), container, false);
        surfaceLayout = v.findViewById(ResourceUtils.getInstance().getResId("id", "surface_layout"));
        surfaceView = v.findViewById(ResourceUtils.getInstance().getResId("id", "mv_surfaceview"));
        playButton = v.findViewById(ResourceUtils.getInstance().getResId("id", "mv_play"));
        closeButton = v.findViewById(ResourceUtils.getInstance().getResId("id", "image_close"));
        shareLayout = v.findViewById(ResourceUtils.getInstance().getResId("id", "share"));
        progressBar = v.findViewById(ResourceUtils.getInstance().getResId("id", "pb_play_bar"));
        positionText = v.findViewById(ResourceUtils.getInstance().getResId("id", "position"));
        durationText = v.findViewById(ResourceUtils.getInstance().getResId("id", "duration"));
        playTimeLayout = v.findViewById(ResourceUtils.getInstance().getResId("id", "layout_play_time"));
        loadingLayout = v.findViewById(ResourceUtils.getInstance().getResId("id", "layout_loading"));
        // One-time sizing after the first layout: width is height times 9/16, so 1600 tall gives
        // 900 wide, and the share bar always gets the same width.
        surfaceLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        surfaceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        surfaceLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ViewGroup.LayoutParams layoutParams = surfaceLayout.getLayoutParams();
                    int height = surfaceLayout.getHeight();
                    // Keep a 9:16 portrait aspect ratio
                    int actual_width = (int) (height * 9f / 16f);
                    layoutParams.width = actual_width;
                    Log.e("MVPreviewFragment", "onGlobalLayout: actual_width-" + actual_width);
                    surfaceLayout.setLayoutParams(layoutParams);
                    ViewGroup.LayoutParams params = shareLayout.getLayoutParams();
                    params.width = actual_width;
                    shareLayout.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Share stays disabled and the loading view covers the surface until the first frame
        // renders in setupPlayer's render listener.
        shareLayout.setEnabled(false);
        ViewUtils.show(loadingLayout);
        ViewUtils.hide(surfaceView);
        return v;
    }

    @Override
    public void onDestroy() {
        // The singleton keeps its listeners, so they are cleared here together with pending
        // progress ticks and audio focus.
        progressHandler.removeMessages(585);
        mvPlayer.setStartListener(null);
        mvPlayer.setRenderListener(null);
        mvPlayer.setFailListener(null);
        abandonAudioFocus();
        super.onDestroy();
        visible = false;
    }

    @Override
    public void onPause() {
        super.onPause();
       // Leaving the screen while playing counts as a non-user pause, so resumePending is set and
       // onResume restarts playback.
       if(mvPlayer.isPlaying()) {
           setPaused(false);
       }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumePending) {
            resumePending = false;
            resumePlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventLogger.onEvent("Light_GAME", "click_button", "share_button_record_preview_window");
                shareVideo();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelShare();
            }
        });

        // Touches on the video area go to the double-tap detector in GestureTouchListener.
        surfaceLayout.setOnTouchListener(new GestureTouchListener());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the player is stopped.
                if (!mvPlayer.isPlaying()) {
                    resumePlayback();
                }
            }
        });
        setupPlayer();
    }

    /**
     * Requires the view and paths to be set. The callbacks post their view changes with
     * runOnUiThread because views must be touched on the UI thread.
     */
    private void setupPlayer() {
        mvPlayer.init(getActivity(), surfaceView);
        mvPlayer.setRenderListener(new VEListener.RenderListener() {
            @Override
            public void onRendered() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareLayout.setEnabled(true);
                        ViewUtils.hide(loadingLayout);
                        ViewUtils.show(surfaceView);
                        startProgressUpdates();
                    }
                });
            }
        });
        // Handled as the end of the preview, as its log says: it fills the bar, stops the ticks
        // and shows the play button so the user can replay.
        mvPlayer.setStartListener(new MvEditorManager.StartListener() {
            @Override
            public void onStart() {
                GameLog.info("MVPreviewFragment", "onMvPreviewCompleted");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100);
                        cancelProgressUpdates();
                        ViewUtils.show(playButton);
                    }
                });
            }
        });
        // A player failure closes the screen with RESULT_CANCELED plus the player's error code and
        // message.
        mvPlayer.setFailListener(new MvEditorManager.FailCallback() {
            @Override
            public void onFail(int error, String msg) {
                Intent intent = new Intent();
                intent.putExtra("result_code", "activity_result_code_share_mv");
                intent.putExtra("error_code", error);
                intent.putExtra("error_msg", msg);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
            }
        });
        // One tag per clip, all "video": three paths give three tags.
        String[] tags = new String[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            tags[i] = "video";
        }
        mvPlayer.previewMv(getActivity(), paths, tags);
    }
    /**
     * After a finished run the bar sits at its maximum; resetting it to 0 makes a replay start
     * from an empty bar. The first tick comes after one second.
     */
    private void startProgressUpdates() {
        if (progressBar.getProgress() == progressBar.getMax()) {
            progressBar.setProgress(0);
        }
        progressHandler.sendEmptyMessageDelayed(585, 1000L);
    }

    /**
     * Hides the play button and time labels, resumes the shared player and restarts the ticks;
     * used by the play button and onResume.
     */
    private void resumePlayback() {
        ViewUtils.hide(playButton, playTimeLayout);
        mvPlayer.resume();
        startProgressUpdates();
    }

    /**
     * Reports cancel code -2 with RESULT_CANCELED; setPaused(false) pauses playback before the
     * activity finishes.
     */
    private void cancelShare() {
        AdEventLogger.onEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");
        Intent intent = new Intent();
        intent.putExtra("result_code", "activity_result_code_share_mv");
        intent.putExtra("error_code", -2);
        setPaused(false);
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
    }

    /**
     * Scopes are checked before connectivity, and handleMsg calls this again after authorization.
     * Success returns RESULT_OK with error code 0 and finishes; offline only shows a toast.
     */
    private void shareVideo() {
        if (!hasRequiredScopes()) {
            authorizeDouyin();
        } else {
            if (!NetworkUtils.isConnected(getActivity())) {
                ToastUtils.show(getActivity(), "无网络链接");
            } else {
                Intent intent = new Intent();
                intent.putExtra("result_code", "activity_result_code_share_mv");
                intent.putExtra("error_code", 0);
                setPaused(false);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        cancelShare();  //点击返回会触发主动取消分享
        return true;
    }

    /**
     * byUser true (double tap) shows the play button and clears resumePending, so the video stays
     * paused until tapped. false leaves the button as it is and sets resumePending so onResume
     * resumes. Both stop the ticks and show the time labels.
     */
    private void setPaused(boolean byUser) {
        mvPlayer.pause();
        cancelProgressUpdates();
        if (byUser) {
            ViewUtils.show(playButton);
        }
        ViewUtils.show(playTimeLayout);
        resumePending = !byUser;
    }

    /**
     * Handles the oauthLogin result started in authorizeDouyin: code 10 saves the user through
     * saveScopeAccount and retries shareVideo, and code 11 logs and toasts the error. Messages
     * without obj are ignored, and other codes match no case.
     */
    @Override
    public void handleMsg(Message msg) {
        Log.e("MVPreviewFragment", "handleMsg: ");
        if (msg.obj != null) {
            switch (msg.what) {
                case 10:
                    if (msg.obj instanceof OauthLoginResult) {
                        saveScopeAccount(((OauthLoginResult) msg.obj).user);
                        AdEventLogger.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                        GameLog.info("MVPreviewFragment", "抖音登录成功！");
                        shareVideo();
                    }
                    break;
                case 11:
                    if (msg.obj instanceof OauthLoginResult) {
                        OauthLoginResult result = (OauthLoginResult) msg.obj;
                        AdEventLogger.onEvent("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", result.errorCode);
                        ToastUtils.show(this.getActivity(), result.errorMsg);
                    }
                    break;
            }
        }
    }

    /**
     * 抖音登录
     */
    private void authorizeDouyin() {
        // The auth code goes to loginPresenter, whose result reaches handleMsg; an authorization
        // failure is only logged and toasted.
        AdEventLogger.onEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        OauthManager.getInstance().authorizeDouyin(getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String authCode) {
                loginPresenter.oauthLogin(pageHelper, authCode, LoginTypes.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int code, String msg) {
                AdEventLogger.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", code);
                ToastUtils.show(getActivity(), msg);
            }
        });
    }


    /**
     * Builds the arguments onCreate reads; paths must be non-null for setupPlayer.
     */
    public static MvPreviewFragment newInstance(String[] paths, int type) {
        Bundle args = new Bundle();
        MvPreviewFragment fragment = new MvPreviewFragment();
        args.putStringArray("paths", paths);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns raw touches on the video area into gestures; only a double tap is acted on.
     */
    private class GestureTouchListener implements View.OnTouchListener {
        private GestureDetector detector;

        public GestureTouchListener() {
            detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A double tap while playing is a user pause: the play button appears and
                    // onResume will not restart playback.
                    if (mvPlayer.isPlaying()) {
                        setPaused(true);
                    }
                    return true;
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event, including the first down, keeps the whole touch
            // sequence coming so a double tap can be recognized.
            detector.onTouchEvent(event);
            return true;
        }
    }
}
