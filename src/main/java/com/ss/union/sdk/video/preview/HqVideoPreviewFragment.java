/*
 * Shows a preview of one server-supplied share video and reports the user's share or cancel choice
 * back to the hosting activity. onCreate reads the video and type from the arguments built by
 * newInstance. onCreateView builds the player and its VideoController, and onViewCreated then
 * loads the cover into that controller, records a show, wires the buttons and starts playback. The
 * shared VideoManager is resumed in onStart and paused in onStop. A share without the required
 * scopes first runs Douyin authorization, whose login result comes back through handleMsg and
 * retries startShare, so a completed share or a cancel leaves through sendShareResult.
 */
package com.ss.union.sdk.video.preview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.game.sdk.SdkServerConfig;
import com.ss.union.gamecommon.network.ApiError;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.result.OauthLoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.fragment.BasePageFragment;
import com.ss.union.sdk.video.NetworkUtils;
import com.ss.union.sdk.video.VideoController;
import com.ss.union.sdk.video.VideoManager;
import com.ss.union.sdk.video.VideoPlayer;

import com.ss.union.gamecommon.log.GameLogDatabase;
import app.login.OauthManager;
import app.union.sdk.image.ImageLoader;

public class HqVideoPreviewFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {
    ImageView closeButton;
    String videoPath;
    VideoController controller;
    VideoPlayer videoPlayer;
    SdkServerConfig.ShareVideo videoInfo;
    LinearLayout shareLayout;
    int videoId;
    int type;
    /**
     * Captured once in onCreate; the layout listener widens the share bar only when this was
     * portrait.
     */
    int orientation;
    /**
     * True when the arguments mark a recreation after a configuration change, which suppresses the
     * window-show event.
     */
    boolean configChanged;
    private boolean visible = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (args != null) {
            type = args.getInt("type");
            configChanged = args.getBoolean("config_change");
            // Arguments from newInstance carry no config_change key, so getBoolean yields false
            // and the show event is logged.
            if (!configChanged) {
                AdEventLogger.onEvent("Light_GAME", "window_show", "good_video_preview_window");
            }
            videoInfo = args.getParcelable("hq_video");
            // Without a video, videoPath stays null and videoId stays 0, and those are what the
            // player and the result intent receive.
            if (videoInfo != null) {
                videoPath = videoInfo.url;
                videoId = videoInfo.id;
            }
        }
    }

    /**
     * Needs the controller created in onCreateView, so it runs from onViewCreated. The stored
     * count is the video's showCount plus one (3 becomes 4), written under the video's id.
     */
    private void showCoverAndCountShow() {
        if (videoInfo != null) {
            String url = videoInfo.coverImage;
            ImageLoader.with(this).load(url).into(controller.getCoverView());
            int index = videoInfo.showCount + 1;
            GameLogDatabase.getInstance(getActivity().getApplicationContext()).updateShareVideoShowCount(videoInfo.id, index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtils.getInstance().getResId("layout", "lg_hiq_video_preview"), container, false);
        videoPlayer = v.findViewById(ResourceUtils.getInstance().getResId("id", "video_player"));
        // Runs once after the first layout: the listener removes itself, using the older method
        // name before JELLY_BEAN, then sets the player's width from its measured height.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int height = videoPlayer.getHeight();
                    ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                    // Keep a 9:16 portrait aspect ratio
                    int actual_width = (int) (height * 9f / 16f);
                    // For a measured height of 1280 this gives 720; in portrait the share bar gets
                    // the same width so the two line up.
                    layoutParams.width = actual_width;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (shareLayout != null) {
                            ViewGroup.LayoutParams params = shareLayout.getLayoutParams();
                            params.width = actual_width;
                            shareLayout.setLayoutParams(params);
                        }
                    }
                    videoPlayer.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton = v.findViewById(ResourceUtils.getInstance().getResId("id", "image_close"));
        shareLayout = v.findViewById(ResourceUtils.getInstance().getResId("id", "share"));
        // Created before onViewCreated, which loads the cover image into it.
        controller = new VideoController(getActivity());
        videoPlayer.setType(type);
        videoPlayer.setVideoID(videoId);
        videoPlayer.setController(controller);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback state lives in the shared VideoManager, so visibility changes resume and pause
        // it there rather than on videoPlayer.
        VideoManager.getInstance().resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoManager.getInstance().pause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCoverAndCountShow();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventLogger.onEvent("Light_GAME", "click_button", "share_button_video_preview_window");
                // Connectivity is checked before scopes, so an offline tap neither authorizes nor
                // sends a result.
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络后再分享");
                    return;
                }
                startShare();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventLogger.onEvent("Light_GAME", "click_button", "cancel_button_video_preview_window");
                // Closing reports a failure with code -2 and, like every result sent here,
                // finishes the activity.
                sendShareResult(false, new ApiError(-2, "您已取消分享"));
            }
        });
        // Playback starts as soon as the view exists; videoPath is null if the arguments carried
        // no video.
        videoPlayer.setUp(videoPath, null);
        videoPlayer.start();
    }

    /**
     * Called from the share button and again after a successful authorization in handleMsg; with
     * scopes present it reports success at once.
     */
    private void startShare() {
        if (!hasRequiredScopes()) {
            authorizeDouyin();
        } else {
            sendShareResult(true, new ApiError());
        }
    }

    /**
     * The activity result is RESULT_OK in both cases; success or failure is carried in the
     * result_code extra, with the error message and code added only on failure. Nothing is sent
     * when the activity is gone or already finishing.
     */
    private void sendShareResult(boolean success, ApiError error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            if (success) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", error.getMessage());
                intent.putExtra("error_code", error.getCode());
            }
            intent.putExtra("video_id", videoId);
            intent.putExtra("path", videoPath);
            intent.putExtra("type", type);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Builds the arguments onCreate reads; config_change is not set, so the new fragment counts as
     * a fresh show.
     */
    public static HqVideoPreviewFragment newInstance(int type, SdkServerConfig.ShareVideo shareVideo) {
        Bundle args = new Bundle();
        HqVideoPreviewFragment fragment = new HqVideoPreviewFragment();
        args.putParcelable("hq_video", shareVideo);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the outcome of loginPresenter.oauthLogin started in authorizeDouyin. Messages
     * without obj or arriving after detach are dropped. Code 10 saves the returned user through
     * saveScopeAccount and retries the share; code 11 only logs and toasts, leaving the preview
     * open. The do-while(false) body runs exactly once.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg.obj != null && (getActivity() != null)) {
            int n = msg.what;
            do {
                if (n == 10) {
                    if (msg.obj instanceof OauthLoginResult) {
                        saveScopeAccount(((OauthLoginResult) msg.obj).user);
                        AdEventLogger.onEvent("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "success");
                        startShare();
                    }
                } else if (n == 11) {
                    Object object = msg.obj;
                    if (object instanceof OauthLoginResult) {
                        OauthLoginResult result = (OauthLoginResult) object;
                        AdEventLogger.onEvent("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", result.errorCode);
                        ToastUtils.show(this.getActivity(), result.errorMsg);
                    }
                }
            } while (false);
        }
    }

    /**
     * 抖音登录
     */
    private void authorizeDouyin() {
        // A granted auth code is exchanged through loginPresenter, whose result arrives later in
        // handleMsg; a failure of the authorization itself is logged and toasted without
        // finishing.
        AdEventLogger.onEvent("Light_GAME", "good_video_share_douyin_auth", "call_douyin_auth");
        OauthManager.getInstance().authorizeDouyin(getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String authCode) {
                loginPresenter.oauthLogin(pageHelper, authCode, LoginTypes.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int code, String msg) {
                AdEventLogger.onEvent("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", code);
                ToastUtils.show(getActivity(), msg);
            }
        });
    }

    /**
     * Always returns true and does nothing else, so back neither sends a result nor closes the
     * preview from here.
     */
    @Override
    public boolean handleBackPress() {
        return true;
    }
}
