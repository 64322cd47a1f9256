/*
 * Checks whether a share to the Douyin app can go ahead, then builds and sends the share request
 * through the aweme open API, and reports the outcome to a SaveAlbumListener and the event logger.
 * douYinShare stores the callback and DTO in fields and runs checkShareError. It calls shareViaSdk
 * only when that check returns false. Construction registers a broadcast receiver for the
 * stay-in-app action and an activity lifecycle listener. Both are removed when the DTO's activity
 * is destroyed or when reset is called. Success arrives only through that broadcast;
 * onShareSuccess then asks MvEditorManager to release its current instance.
 */
package app.videoedit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.log.GameLog;

import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.gamecommon.util.AppUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;
import com.ss.union.sdk.videoshare.callback.SaveAlbumListener;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.error.ShareErrors;
import com.ss.union.sdk.videoshare.service.ScreenRecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抖音分享管理类
 */
public class DouYinShareManager {

    /**
     * Used to register the receiver and reach the Application; MvEditorManager passes the activity
     * of the first share here.
     */
    private Context context;
    /**
     * Set by each douYinShare call and cleared by reset; the success receiver reads it, and it is
     * also exposed to MvEditorManager through a getter.
     */
    private SaveAlbumListener shareCallback;
    /**
     * Replaced on every share, and its pathList may be rewritten by recordVideoCheck before the
     * request is built.
     */
    private LGDouYinShareDTO shareDto;

    /**
     * Kept in a field so the same object can be passed to unregister in both onActivityDestroyed
     * and reset.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Registers the receiver and lifecycle listener at once, so they are live before the first
     * share request is sent.
     */
    DouYinShareManager(Context context) {
        this.context = context;
        registerLifecycleCallbacks();
    }

    /**
     * Builds a throwaway API handle with version 1, the same version douYinShare uses, and asks
     * whether the installed app accepts shares; it cannot tell an absent app from one that does
     * not support sharing.
     */
    static boolean isDouYinAvailable(Context context) {
        int apiVersion = 1;
        com.bytedance.sdk.open.aweme.AwemeOpenApi mOpenApi = com.bytedance.sdk.open.aweme.AwemeOpenApi.create(context, apiVersion);
        return mOpenApi.isAppSupportShare();
    }

    /**
     * Of the lifecycle methods, only onActivityDestroyed does any work.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerLifecycleCallbacks() {
        registerReceiver();

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Tears down only when the activity that started the stored share goes away; other
                // activities being destroyed, or any destruction before a share is stored, is
                // ignored.
                if (shareDto != null && shareDto.activity == activity) {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(
                            lifecycleCallbacks);
                    unregisterReceiver();
                }
            }
        };

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Returns nothing; the result comes through shareCallback, either at once from reportFail
     * during the checks or later from the success broadcast.
     */
    void douYinShare(SaveAlbumListener shareCallback, LGDouYinShareDTO shareDto) {
        GameLog.i("LightGameLog", "fun_dy_share 抖音分享", "douYinShare()");

        AdEventLogger.onEventWithParams("share", "call_share", null);

        // Stored before the checks, because reportFail and recordVideoCheck read shareCallback and
        // the success receiver reads both fields.
        this.shareCallback = shareCallback;
        this.shareDto = shareDto;

        // Built from the DTO's activity rather than the stored context, so the request is launched
        // from the sharing activity.
        com.bytedance.sdk.open.aweme.AwemeOpenApi mOpenApi = com.bytedance.sdk.open.aweme.AwemeOpenApi.create(shareDto.activity, 1);

        if (!checkShareError(shareDto, mOpenApi)) {
            shareViaSdk(shareDto, mOpenApi);
        }
    }

    /**
     * Returns true when the share must stop, after a toast, a logged reason and onFail have
     * already been sent. The checks run in this order: app support, empty path list, storage
     * permission for recorded files, then file existence. It may also replace shareDto.pathList
     * with moved recording paths, which shareViaSdk then sends.
     */
    private boolean checkShareError(LGDouYinShareDTO shareDto, com.bytedance.sdk.open.aweme.AwemeOpenApi shareApi) {
        boolean shareErr = true;
        ShareErrors errorMsg = new ShareErrors();
        if (!shareApi.isAppSupportShare()) {
            //抖音不支持分享
            if (!AppUtils.isInstalled(context, "com.ss.android.ugc.aweme")) {
                //抖音不存在
                errorMsg.setErrno(ShareErrors.ERRNO_DOYYIN_UN_INSTALLED);
                reportFail(shareDto.activity, errorMsg, "douyin_app_un_installed");
            } else {
                //当前抖音版本不支持分享
                errorMsg.setErrno(ShareErrors.ERRNO_DOUYIN_UN_SUP);
                reportFail(shareDto.activity, errorMsg, "douyin_app_un_sup");
            }
        } else if (shareDto.pathList.isEmpty()) {
            errorMsg.setErrno(ShareErrors.ERRNO_PATHLIST_EMPTY);
            reportFail(shareDto.activity, errorMsg, "douyin_error_other");
        } else {
            // Permission is only required when at least one path is a recording file, because
            // those files are moved on disk next.
            if (hasRecordVideo(shareDto.pathList)) {
                if (!hasStoragePermission(shareDto)) {
                    errorMsg.setErrno(ShareErrors.ERRNO_NO_EXTERNAL_PERMISSION);
                    reportFail(shareDto.activity, errorMsg, "douyin_error_other");
                    // Returns early, so no file is moved without storage access.
                    return shareErr;
                }
                shareDto.pathList = recordVideoCheck(shareDto);
            }
            // Passes when at least one path exists, so a list with some missing files still goes
            // into the request.
            if (!hasExistingFile(shareDto)) {
                errorMsg.setErrno(ShareErrors.ERRNO_FILE_NOT_EXIST);
                reportFail(shareDto.activity, errorMsg, "douyin_error_other");
            } else {
                shareErr = false;
            }
        }
        return shareErr;
    }

    /**
     * For image shares the list is returned as is. For videos, each recording path is renamed to a
     * fresh path from ScreenRecordManager, and the new path is kept. If the rename fails, the old
     * path is kept instead, so the length and order of the list never change. Example: [rec, clip]
     * becomes [new, clip], with saveAlbum true.
     */
    private ArrayList<String> recordVideoCheck(LGDouYinShareDTO shareDto) {
        ArrayList<String> pathList;
        if (shareDto.type != LGDouYinShareDTO.Type.VIDEO) {
            pathList = shareDto.pathList;
        } else {
            pathList = new ArrayList<>();
            boolean saveAlbum = false;
            for (String path : shareDto.pathList) {
                boolean isRecordFilePath = ScreenRecorder.isRecordFilePath(path);
                if (isRecordFilePath) {
                    //录屏文件移到新路径，失败则沿用原路径
                    String newPath = ScreenRecordManager.newVideoFilePath();
                    if (new File(path).renameTo(new File(newPath))) {
                        pathList.add(newPath);
                    } else {
                        pathList.add(path);
                    }
                    // Set even when the rename failed, so onSaveAlbum still fires with the old
                    // path.
                    saveAlbum = true;
                } else {
                    pathList.add(path);
                }
                GameLog.i("LightGameLog", "fun_dy_share 抖音分享",
                        "recordVideoCheck() path:" + path + ",isRecordFilePath:" + isRecordFilePath + ",saveAlbum:" + saveAlbum);
            }
            // Fires at most once per share, with the whole rewritten list, after all moves are
            // done.
            if (saveAlbum) {
                if (shareCallback != null) {
                    shareCallback.onSaveAlbum(pathList);
                }
            }
        }
        return pathList;
    }

    /**
     * Both read and write permission must be granted; if either is missing, the share fails.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(LGDouYinShareDTO shareDto) {
        return ForegroundChecker.hasPermission(shareDto.activity, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                ForegroundChecker.hasPermission(shareDto.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A null or empty list counts as having no recording.
     */
    private boolean hasRecordVideo(ArrayList<String> pathList) {
        if (pathList == null || pathList.isEmpty()) return false;
        for (String path : pathList) {
            if (ScreenRecorder.isRecordFilePath(path))
                return true;
        }
        return false;
    }

    /**
     * Checks the current pathList, which by now may hold the moved paths.
     */
    private boolean hasExistingFile(LGDouYinShareDTO shareDto) {
        for (String path : shareDto.pathList) {
            if (FileUtils.exists(path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Undoes what the constructor registered and drops the callback and DTO, so a later success
     * broadcast sends no callback; MvEditorManager calls this before discarding the instance.
     */
    public void reset() {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        unregisterReceiver();
        shareCallback = null;
        shareDto = null;
    }

    /**
     * Shows the error text, logs the short reason with the error number, notifies the caller, and
     * sends status 0 to share_result.
     */
    private void reportFail(Activity activity, ShareErrors errorMsg, String errorMsgString) {
        ToastUtils.show(activity, errorMsg.getErrMsg());
        AdEventLogger.onEvent("Light_GAME", "share_douyin_error_code", errorMsgString, errorMsg.getErrNo());
        shareCallback.onFail(errorMsg);
        reportStatus(0);
    }

    /**
     * Any broadcast matching the stay-in action counts as success; the intent's contents are not
     * read.
     */
    private BroadcastReceiver shareSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareSuccess();
        }
    };

    /**
     * The callback and status 1 are sent only while a share is stored, but the analytics event and
     * the release always run. With no DTO, the event name falls back to the video success name.
     * The release resets and drops the manager's instance, so the next shareToDouYin builds a new
     * one.
     */
    private void onShareSuccess() {
        if (shareCallback != null) {
            ShareErrors errorMsg = new ShareErrors();
            errorMsg.stayInDouYin = true;
            errorMsg.setErrno(0);
            shareCallback.onSuc(errorMsg);
            reportStatus(1);
        }
        String eventName = "douyin_share_type_video";
        if (shareDto != null) {
            eventName = shareDto.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video_success" :
                    "douyin_share_type_image_success";
        } else {
            eventName += "_success";
        }
        AdEventLogger.onEvent("Light_GAME", "share_douyin", eventName);

        MvEditorManager.getInstance().releaseDouYinShare();
    }

    /**
     * Status 1 is sent from onShareSuccess and 0 from reportFail.
     */
    private void reportStatus(int status) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("status", status);
        AdEventLogger.onEventWithParams("share", "share_result", params);
    }

    /**
     * Failures are only logged, so this step does not throw out of the constructor.
     */
    private void registerReceiver() {
        try {
            context.registerReceiver(shareSuccessReceiver,
                    new IntentFilter("com.aweme.opensdk.action.stay.in.dy"));
        } catch (Exception e) {
            GameLog.i("LightGameLog", "fun_dy_share 抖音分享", "registerShareSucReceiver() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Unregistering a receiver that is not registered, for example after both onActivityDestroyed
     * and reset, throws on Android; that exception is caught and logged here.
     */
    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(shareSuccessReceiver);
        } catch (Exception e) {
            GameLog.i("LightGameLog", "fun_dy_share 抖音分享", "unRegisterShareSucReceiver()" + Log.getStackTraceString(e));
        }
    }

    SaveAlbumListener getShareCallback() {
        return shareCallback;
    }

    LGDouYinShareDTO getShareDto() {
        return shareDto;
    }

    /**
     * Wraps the same pathList as a video or image object, depending on type. It adds the
     * configured hashtag, the type name as state, and TikTokShareEntryActivity as the local entry
     * that receives the response. The micro-app info is set only when present. The share call
     * returns no result here.
     */
    private void shareViaSdk(LGDouYinShareDTO shareDto, com.bytedance.sdk.open.aweme.AwemeOpenApi shareApi) {
        com.bytedance.sdk.open.aweme.share.Share.Request req = new com.bytedance.sdk.open.aweme.share.Share.Request();

        com.bytedance.sdk.open.aweme.media.MediaContent mediaContent = new com.bytedance.sdk.open.aweme.media.MediaContent();
        if (shareDto.type == LGDouYinShareDTO.Type.VIDEO) {
            com.bytedance.sdk.open.aweme.media.VideoObject videoObject = new com.bytedance.sdk.open.aweme.media.VideoObject();
            videoObject.mVideoPaths = shareDto.pathList;
            mediaContent.mMediaObject = videoObject;
        } else {
            com.bytedance.sdk.open.aweme.media.ImageObject imageObject = new com.bytedance.sdk.open.aweme.media.ImageObject();
            imageObject.mImagePaths = shareDto.pathList;
            mediaContent.mMediaObject = imageObject;
        }

        req.mHashTag = SdkConfigStore.getInstance().getConfig().hashTag;
        req.mMediaContent = mediaContent;

        req.mState = shareDto.type.getName();
        req.callerLocalEntry = TikTokShareEntryActivity.class.getName();

        if (shareDto.dyMicroAppInfo != null) {
            req.mMicroAppInfo = shareDto.dyMicroAppInfo;
        }
        shareApi.share(req);

        // Logged after the request is handed off, so it counts attempts, not completed shares.
        AdEventLogger.onEvent("Light_GAME", "share_douyin",
                shareDto.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video" :
                        "douyin_share_type_image");
    }
}
