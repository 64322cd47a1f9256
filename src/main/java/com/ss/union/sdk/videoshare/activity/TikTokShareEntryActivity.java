/*
 * Handles the result of a share sent through the AwemeOpenApi library: it shows the matching
 * ShareErrors message as a toast, logs analytics events and passes the result to the callback held
 * by the MvEditorManager singleton. onErrorIntent, and onResp for type-4 responses, end in
 * onShareSuccess or onShareFailure, and each of those calls goBack. goBack opens the activity
 * named by the pending share DTO, then releases the pending share and finishes, so the DTO and the
 * callback must be read before that release.
 */
package com.ss.union.sdk.videoshare.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.log.GameLog;
import app.videoedit.MvEditorManager;
import com.bytedance.sdk.open.aweme.ApiEventHandler;
import com.bytedance.sdk.open.aweme.AwemeOpenApi;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.videoshare.callback.SaveAlbumListener;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.error.ShareErrors;

import java.util.HashMap;

public class TikTokShareEntryActivity extends FragmentActivity implements ApiEventHandler {
    AwemeOpenApi shareApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logShareEvent("onCreate()");
        // Passing this activity as the handler makes the library call onResp or onErrorIntent
        // here; the result of handleIntent is not checked.
        shareApi = AwemeOpenApi.create(this, 1);
        shareApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        logShareEvent("BdEntryActivity onErrorIntent");

        // -202 has its own entry in ShareErrors, so the toast shows the generic unknown-error text
        // and the event goes out under the douyin_error_other label.
        ShareErrors shareError = new ShareErrors();
        shareError.setErrno(-202);

        String tips = shareError.getErrMsg();
        ToastUtils.show(this, tips);
        AdEventLogger.onEvent("Light_GAME", "share_douyin_error_code", "douyin_error_other", shareError.getErrNo());
        onShareFailure(shareError);
    }

    @Override public void onReq(com.bytedance.sdk.open.aweme.BaseRequest baseReq) {
        // do nothing
    }

    @Override public void onResp(com.bytedance.sdk.open.aweme.BaseResponse baseResp) {
        logShareEvent("onResp() type:" + baseResp.getType());
        // Only type 4 is read as a share response and cast; other types are logged and nothing
        // else happens, so the activity stays open.
        if (baseResp.getType() == 4) {
            com.bytedance.sdk.open.aweme.share.Share.Response shareResp = (com.bytedance.sdk.open.aweme.share.Share.Response) baseResp;
            logShareEvent("onResp() errorCode:" + shareResp.errorCode);

            ShareErrors shareError = new ShareErrors();
            // errorCode goes straight into ShareErrors, so 0 yields the success message and, for
            // example, -2 yields the cancel message.
            shareError.setErrno(shareResp.errorCode);
            String tips = shareError.getErrMsg();
            ToastUtils.show(this, tips);
            reportDouyinResult(shareResp.errorCode);
            if (shareError.getErrNo() == 0) {
                onShareSuccess(shareError);
            } else {
                onShareFailure(shareError);
            }

        }
    }

    /**
     * The share_result event with status 1 is logged only when a callback is registered, but
     * goBack runs either way.
     */
    private void onShareSuccess(ShareErrors shareError) {
        logShareEvent("onSuc()," + "errNo:" + shareError.getErrNo() + "," + "errMsg:" + shareError.getErrMsg());
        SaveAlbumListener callback = MvEditorManager.getInstance().getShareCallback();
        if (callback != null) {
            callback.onSuc(shareError);
            reportShareStatus(1);
        }
        goBack();
    }

    private void onShareFailure(ShareErrors shareError) {
        logShareEvent("onFail()," + "errNo:" + shareError.getErrNo() + "," + "errMsg:" + shareError.getErrMsg());
        SaveAlbumListener callback = MvEditorManager.getInstance().getShareCallback();
        if (callback != null) {
            callback.onFail(shareError);
            reportShareStatus(0);
        }
        goBack();
    }

    private void reportShareStatus(int status) {
        HashMap<String , Object> map = new HashMap<>(1);
        map.put("status", status);
        AdEventLogger.onEventWithParams("share", "share_result", map);
    }

    /**
     * On success, a VIDEO DTO gives the video label, any other type gives the image label, and a
     * missing DTO falls back to the video label. On failure, a code with a null or empty entry in
     * AdEventLogger's message table is labelled douyin_error_other but still reported with its
     * number.
     */
    private void reportDouyinResult(int errorCode) {
        if (errorCode == 0) {
            LGDouYinShareDTO shareDto = MvEditorManager.getInstance().getShareDto();
            AdEventLogger.onEvent("Light_GAME", "share_douyin", shareDto != null ? (shareDto.type == LGDouYinShareDTO.Type.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success") : "douyin_share_type_video_success");
            return;
        }

        String msg = AdEventLogger.ErrorMessages.messages.get(errorCode);
        String labelName = TextUtils.isEmpty(msg) ? "douyin_error_other" : msg;
        AdEventLogger.onEvent("Light_GAME", "share_douyin_error_code", labelName, errorCode);
    }

    private void goBack() {
        // Read before releaseDouYinShare. With no share pending (already released, or the process
        // was recreated) there is no DTO and no app to go back to, so the activity just finishes.
        LGDouYinShareDTO shareDto = MvEditorManager.getInstance().getShareDto();
        String backClassName = shareDto != null ? shareDto.backClassName : null;
        logShareEvent("goback() backClassName:" + backClassName);

        AdEventLogger.onEventWithParams("share", "return_app", null);
        try {
            if (!TextUtils.isEmpty(backClassName)) {
                Intent intent = new Intent();
                // The component pairs this app's package with backClassName, so the name must be
                // an activity class of this app; a failure to start is caught and logged so that
                // release and finish still run.
                ComponentName comp = new ComponentName(getPackageName(), backClassName);
                intent.setComponent(comp);
                startActivity(intent);
            }
        } catch (Exception e) {
            logShareEvent("goback:" + e.getMessage());
        }

        MvEditorManager.getInstance().releaseDouYinShare();
        finish();
    }


    private void logShareEvent(String msg) {
        GameLog.i("LightGameLog", "fun_dy_share \u6296\u97f3\u5206\u4eab", msg);
    }



}
