/*
 * Gives each code-verification page an account API client and, when its setup succeeds, a
 * slider-check verifier, both built in onCreate. onDestroyView calls onReleaseResources after the
 * base teardown so subclasses can free their own resources, and getLogId pulls the log id out of a
 * failed answer.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.BdTuring;
import com.bytedance.bdturing.BdTuringConfig;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.LogUtils;

import org.json.JSONObject;

import lib.account.sdk.core.api.AccountApi;
import lib.account.sdk.core.api.response.ApiResponse;
import lib.account.sdk.core.mobile.data.SendCodeData;

/**
 * Base of the code-verification pages: the sign-in SDK that sends and checks SMS codes, and the
 * slider check it may ask for.
 */
public abstract class BaseVerifyFragment extends BasePageFragment {
    /**
     * Created in onCreate, so subclasses may use it only from onCreate on.
     */
    protected AccountApi loginApi;
    /**
     * Stays null if any lookup, the config build or the init throws, because that exception is
     * only logged; code using this field must check for null.
     */
    protected BdTuring captchaVerifier;

    protected abstract void onReleaseResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginApi = AccountApi.create(getActivity().getApplicationContext());
        try {
            // Device and install ids come from AppLog and the language from the current locale;
            // any exception from these calls lands in the catch below instead of failing onCreate.
            BdTuringConfig config = new BdTuringConfig.Builder()
                    .setAppId(AppLog.getAid())
                    .setChannel(GameSdkManager.getInstance().getChannel())
                    .setSdkVersion("1.6.2")
                    .setLanguage(getResources().getConfiguration().locale.getLanguage())
                    .setAppVersion(GameSdkManager.getInstance().getVersion())
                    .setRegionType(BdTuringConfig.RegionType.REGION_CHINA)
                    .setDeviceId(AppLog.getDid())
                    .setInstallId(AppLog.getIid())
                    .setContext(getActivity().getApplicationContext())
                    .build(1105);
            captchaVerifier = BdTuring.getInstance().init(config);
        } catch (Exception e) {
            LogUtils.error("BaseVerifyFragment", "init captcha: " + e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown, each time the view is destroyed, not only when the
        // fragment itself goes away.
        onReleaseResources();
    }

    /**
     * The "logid" of a sign-in SDK answer, reported with its failure events; null without one.
     */
    protected String getLogId(ApiResponse response) {
        // Only SendCodeData payloads carry the extra JSON; a null response, another payload type
        // or a null extra gives null, while an absent key gives the empty string from optString.
        if (response != null && response.data instanceof SendCodeData) {
            JSONObject extra = ((SendCodeData) response.data).extra;
            if (extra != null) {
                return extra.optString("logid");
            }
        }
        return null;
    }
}
