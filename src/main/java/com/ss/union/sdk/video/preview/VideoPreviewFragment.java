/*
 * Shows a recorded video in a player sized to a 9:16 or 16:9 box and lets the user share or
 * cancel; both choices end the host activity with a result intent. onCreate reads path and type
 * from the arguments, onCreateView builds the player and its controller, and onViewCreated loads
 * the thumbnail, wires the buttons and starts playback, so the controller must exist before
 * onViewCreated runs. Sharing may first copy the file to the screen-record path, then checks the
 * network and either finishes with success or runs authorizeDouyin when required scopes are
 * missing. A login result in handleMsg (what 10) calls startShare again. onStart and onStop resume
 * and pause the shared VideoManager.
 */
package com.ss.union.sdk.video.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.network.ApiError;
import com.ss.union.gamecommon.util.FragmentBackHelper;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import com.ss.union.sdk.video.NetworkUtils;
import com.ss.union.sdk.video.VideoController;
import com.ss.union.sdk.video.VideoManager;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.videoshare.service.ScreenRecordManager;
import com.ss.union.login.sdk.fragment.BasePageFragment;
import com.ss.union.login.sdk.result.OauthLoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.event.AdEventLogger;

import app.login.OauthManager;
import app.videoedit.ScreenRecorder;
import app.videoedit.media.MediaUtils;

import java.io.File;
import java.io.IOException;

public class VideoPreviewFragment extends BasePageFragment implements FragmentBackHelper.BackPressHandler {
    VideoPlayer player;
    ImageView closeButton;
    LinearLayout shareLayout;
    /**
     * Device orientation captured once in onCreate; the layout listener uses it to choose the
     * player's aspect ratio.
     */
    int orientation;
    VideoController controller;
    Bitmap thumbnail;
    String path;
    int type;
    /**
     * Read from the "config_change" argument; when true, onCreate skips the window_show event.
     */
    boolean configChange;

    private boolean visible;

    /**
     * Packs path and type into the arguments that onCreate reads back. "config_change" is not set
     * here, so getBoolean returns false and the show event is logged.
     */
    public static VideoPreviewFragment newInstance(String path, int type) {
        Bundle bundle = new Bundle();
        VideoPreviewFragment fragment = new VideoPreviewFragment();

        bundle.putString("path", path);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    // 将预览的视频文件复制到录屏文件路径
    private void copyToRecordFile() {
        // Both streams start as null so the finally block closes only what was opened. Any
        // exception is only printed, so a failed copy is silent and the share click goes on.
        BufferedSource source = null;
        BufferedSink sink = null;

        try {
            String target = ScreenRecordManager.getRecordFilePath();

            File targetFile = new File(target);
            source = Okio.buffer(Okio.source(new File(path)));
            sink = Okio.buffer(Okio.sink(targetFile));

            sink.writeAll(source);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // The sink is closed before the source, each in its own try, so a failure closing one
            // still lets the other close.
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty path. It uses the controller created in onCreateView and
     * passes the thumbnail on only when MediaUtils found one.
     */
    private void loadThumbnail() {
        if (!TextUtils.isEmpty(path)) {
            thumbnail = MediaUtils.getVideoInfo(path).thumbnail;
            if (thumbnail != null) {
                controller.setThumbnail(thumbnail);
            }
        }
    }

    private void startShare() {
        // With the scopes present it finishes at once as a success; the default ApiError is not
        // read on that path.
        if (!hasRequiredScopes()) {
            authorizeDouyin();
        } else {
            finishWithResult(true, new ApiError());
        }
    }

    private void authorizeDouyin() {
        AdEventLogger.onEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");

        OauthManager.getInstance().authorizeDouyin(getActivity(), new OauthManager.OauthCallback() {
            @Override
            public void onSuccess(String code) {
                // Passes the authorization code to the login presenter as a DY-type login using
                // this page's helper.
                loginPresenter.oauthLogin(pageHelper, code, LoginTypes.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String message) {
                // A failed authorization logs the error code and shows the message, leaving the
                // preview open so the user can try again.
                AdEventLogger.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", errorCode);
                ToastUtils.showToast(getActivity(), message);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        Log.e("HiQVideoPreviewFragment","handleMsg: ");
        // Messages without an obj are ignored. Code 10 saves the scoped account, logs success and
        // re-enters startShare, which checks the scopes again. Code 11 logs the result's error
        // code and shows its message.
        if (msg.obj != null) {
            switch (msg.what) {
                case 10:
                    if (msg.obj instanceof OauthLoginResult) {
                        saveScopeAccount(((OauthLoginResult) msg.obj).user);
                        AdEventLogger.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                        startShare();
                    }
                    break;
                case 11:
                    if (msg.obj instanceof OauthLoginResult) {
                        OauthLoginResult result = (OauthLoginResult) msg.obj;
                        AdEventLogger.onEvent("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", result.errorCode);
                        ToastUtils.showToast(getActivity(), result.errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (bundle != null) {
            type = bundle.getInt("type");
            // Missing keys fall back to 0 for type and false for config_change.
            configChange = bundle.getBoolean("config_change");
            if (!configChange) {
                AdEventLogger.onEvent("Light_GAME", "window_show", "record_screen_preview_window");
            }
            path = bundle.getString("path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HiQVideoPreviewFragment", "onCreateView: ");
        View view = inflater.inflate(ResourceUtils.getInstance().getResourceId("layout", "lg_video_preview"), container, false);

        player = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "video_player"));
        // The listener removes itself on its first call, so the width is set once from the first
        // measured height. For a height of 1600 in portrait, the width is 1600*9/16 = 900. For a
        // height of 720 in landscape, it is 720*16/9 = 1280.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // API 16 and later use removeOnGlobalLayoutListener, while older releases only
                    // have the removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        player.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                    int height = player.getHeight();
                    int actual_width;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        actual_width = (int) (height * 9f / 16);
                    } else {
                        actual_width = (int) (height * 16f / 9);
                    }

                    layoutParams.width = actual_width;
                    Log.e("HiQVideoPreviewFragment", "onGlobalLayout: actual_width-" + actual_width);
                    // The share row gets the same width so it lines up under the player. It is
                    // skipped if the layout has no "share" view.
                    if (shareLayout != null) {
                        ViewGroup.LayoutParams shareLayoutParams = shareLayout.getLayoutParams();
                        shareLayoutParams.width = actual_width;
                        shareLayout.setLayoutParams(shareLayoutParams);
                    }

                    player.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "image_close"));
        shareLayout = view.findViewById(ResourceUtils.getInstance().getResourceId("id", "share"));

        // loadThumbnail in onViewCreated relies on this controller existing.
        controller = new VideoController(getActivity());
        player.setController(controller);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("HiQVideoPreviewFragment","onPause: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback goes through the VideoManager singleton, so video resumes and pauses with the
        // fragment's visibility.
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
        loadThumbnail();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy needs both the isSavedRecordFile check and both storage permissions.
                // Otherwise sharing proceeds without copying, and the click event and network
                // check always run.
                if (ScreenRecorder.isSavedRecordFile(path)) {
                    if (hasStoragePermission(getActivity())) {
                        copyToRecordFile();
                    }
                }
                // The click is logged and the network is checked whether or not a copy happened.
                // With no connection, only a toast is shown and the activity stays open.
                AdEventLogger.onEvent("Light_GAME", "click_button", "share_button_record_preview_window");
                if (!NetworkUtils.isConnected(getActivity())) {
                    ToastUtils.showToast(getActivity(), "请连接网络后再分享");
                } else {
                    startShare();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventLogger.onEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");

                // Cancelling finishes with failure code -2 and a "share cancelled" message.
                finishWithResult(false, new ApiError(-2, "您已取消分享"));
            }
        });

        // Playback begins only after both buttons are wired, using the path read in onCreate.
        player.setUp(path, null);
        player.start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(Activity activity) {
        // Both read and write storage permission must be granted; either one missing skips the
        // copy.
        return ForegroundChecker.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && ForegroundChecker.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Does nothing when the activity is gone or already finishing, so a second finish call has no
     * effect. The result code is always RESULT_OK; success or failure is told apart by the
     * "result_code" extra. Error fields are added only on failure, while path and type are always
     * included.
     */
    private void finishWithResult(boolean suc, ApiError error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            if (suc) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", error.getMessage());
                intent.putExtra("error_code", error.getCode());
            }
            intent.putExtra("path", path);
            intent.putExtra("type", type);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Always returns true and sets no result, so the activity result comes only from the share and
     * close paths.
     */
    @Override
    public boolean handleBackPress() {
        return true;
    }
}
