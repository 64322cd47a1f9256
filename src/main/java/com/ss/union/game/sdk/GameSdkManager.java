/*
 * Singleton that drives the game SDK's login, account binding and switching, payment,
 * announcements, server configuration and Douyin video sharing. init creates it once, and
 * onIdLoaded, run once a device id exists, starts the cross promotion, announcement and config
 * requests. Most user flows store a callback and a weak activity reference in fields, open
 * MobileActivity or VideoPreviewActivity, and finish in onActivityResult, which dispatches on the
 * "result_code" extra. Network and worker results return to the main thread through the
 * DelayHandler, and handleMsg switches on codes -1003 to -1000, 10 and 11. One callback of each
 * kind is held, so a new call replaces a pending one.
 */
package com.ss.union.game.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.network.ApiError;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.gamecommon.model.PromotionMaterial;
import com.ss.union.gamecommon.util.AppUtils;
import com.ss.union.gamecommon.util.AsyncTaskExecutor;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.login.sdk.presenter.LoginPresenter;
import com.ss.union.login.sdk.data.TokenLoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.LoginResult;
import com.ss.union.login.sdk.callback.LGBindCallback;
import com.ss.union.login.sdk.callback.LGLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGQueryPaySupportCallback;
import com.ss.union.login.sdk.callback.RealNameCallback;
import com.ss.union.login.sdk.callback.LGSwitchAccountCallback;
import com.ss.union.login.sdk.error.ErrorMapper;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.LoginCache;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.LGAccountSwitchResult;
import com.ss.union.login.sdk.fragment.BasePageFragment;
import okhttp3.Response;
import com.ss.union.sdk.realname.AntiAddictionController;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;
import com.ss.union.sdk.video.NetworkUtils;
import com.ss.union.sdk.videoshare.callback.ResultListener;
import com.ss.union.sdk.videoshare.callback.SaveAlbumListener;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.error.MvShareErrors;
import com.ss.union.sdk.videoshare.error.ShareErrors;
import com.ss.union.sdk.views.SplashToast;

import app.account.core.AccountManager;
import app.account.core.BaseGameSdk;
import com.ss.union.gamecommon.log.GameLogDatabase;
import app.log.GameLog;
import app.videoedit.AiVideoEditor;
import app.videoedit.MvEditorManager;
import app.videoedit.media.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkManager extends BaseGameSdk implements DelayHandler.HandlerCallback {

    /**
     * Created only by init under the class lock; getInstance throws until then.
     */
    @SuppressLint("CI_StaticFieldLeak")
    private static GameSdkManager instance;
    /**
     * 当前Activity
     */
    private WeakReference<Activity> activityRef;

    /**
     * Bound to the main looper with this object as callback, so every message posted to it is
     * handled by handleMsg on the main thread.
     */
    private DelayHandler handler = new DelayHandler(Looper.getMainLooper(), this);

    /**
     * Written by onIdLoaded, which logs the thread it runs on, and read by the login paths;
     * volatile makes the change visible across threads.
     */
    private volatile boolean didReady = false; // did 是否已获取

    /**
     * Set by login and cleared once success or failure has been delivered; hasLoginCallback
     * reports whether a login is still pending.
     */
    private LGLoginCallback loginCallback;

    private LGBindCallback bindCallback;

    private RealNameCallback realNameCallback;

    private LGSwitchAccountCallback switchCallback;

    /**
     * Filled only when a created order opens the cash desk (handleMsg -1002) and cleared by
     * clearActivityRef after one pay result.
     */
    private LGPayCallback payCallback;


    /**
     * Shared by the direct share, multi-video share and MV flows; each handler clears it after
     * delivering one outcome.
     */
    private SaveAlbumListener videoShareCallback;

    private ResultListener qualityShareCallback;

    /**
     * 记录点击时间
     * */
    private long lastClickTime=0;

    /**
     * Kept so that onVideoPathReady can append a freshly exported path and share it with the same
     * settings.
     */
    private LGDouYinShareDTO shareDto;

    protected GameSdkManager(Context appContext, AppConfig appConfig) {
        super(appContext, appConfig);
        // preferences comes from the base class; SdkConfigStore needs it before any config is read
        // or saved.
        initPreferences(appContext, preferences);

    }

    @Override
    public void onIdLoaded(String did) {
        GameLog.info("LightGameLog","onIdLoad: 回调函数--"+did+" flag ="+didReady+ Thread.currentThread().getName());
        // Runs only the first time; later calls are ignored because didReady stays true.
        if (!didReady){
            super.onIdLoaded(did);
            didReady = true;
            // Wakes a login that is waiting for the device id; handleMsg -1001 continues it.
            handler.sendEmptyMessage(-1001);
            queryCrossPromotion();
            // After these two requests the stored config is reset before the new config request,
            // so a failed request leaves the reset values.
            queryAnnounce();
            // 重置本地配置数据
            resetLocalConfig();
            // 请求配置信息
            checkConfig();
        }
    }

    private void queryCrossPromotion() {
        GameLog.i("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo()");
        UrlBuilder url = new UrlBuilder(LoginConstants.CROSS_PROMOTION_URL);
        try {
            NetworkClient.getInstance().postAsync(url.toString(), null, new ResultCallback() {
                @Override
                public void onFailure(ApiError error) {
                    GameLog.i("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onFailure: " + error.getMessage());
                }

                @Override
                public void onSuccess(String result) {
                    GameLog.i("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onResponse: " + result + " currentThread -" + Thread.currentThread().getName());
                    // Only a successful response is parsed; failures and exceptions are just
                    // logged.
                    PromotionMaterial.parse(result);
                }
            });
        } catch (Exception e) {
            GameLog.e("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() Exception: " + e.getMessage());
        }
    }

    /**
     * 请求实名、防沉迷、闪屏、拍摄等配置
     */
    private void checkConfig() {
        try {
            UrlBuilder url = new UrlBuilder(LoginConstants.CONFIG_URL);
            final ArrayList<NameValuePair> params = new ArrayList<>();
            // Device capability sent with the request: the CPU value is divided by 1000 and RAM by
            // 1024 twice, so 4294967296 bytes is sent as "4096".
            int cpu = MediaUtils.getCpuMaxFreq() / 1000;
            long ram = MediaUtils.getTotalRam(getContext()) / 1024 / 1024;
            params.add(new NameValuePair("sup_record_screen", "1"));
            params.add(new NameValuePair("ram_mem", ram + ""));
            params.add(new NameValuePair("cpu_freq", cpu + ""));
            params.add(new NameValuePair("appID", getAppId()));
            final String urlString = url.toString();
            GameLog.info("LightGameLog","checkConfig(),cpu:" + cpu + ",ram:" + ram);
            AdEventLogger.onEventWithParams("smart_edit", "request", null);
            NetworkClient.getInstance().postAsync(urlString, params, new ResultCallback() {
                @Override
                public void onFailure(ApiError error) {
                    // A failed request still initialises real-name and anti-addiction, so they
                    // start with whatever config is stored locally.
                    GameLog.info("LightGameLog", "checkConfig: onFailure()" + error.getMessage());
                    // 请求失败时直接初始化实名和防沉迷
                    AntiAddictionController.getInstance().init();
                    AntiAddictionReporter.init();
                }

                @Override
                public void onSuccess(String result) {
                    GameLog.info("LightGameLog","checkConfig onResponse:" + result);

                    final SdkServerConfig holder = new SdkServerConfig();
                    holder.parse(result);
                    // The response code is saved before it is checked; only code 0 applies the
                    // sections below, and the two init calls at the end run for every code.
                    SdkConfigStore.getInstance().saveConfig(holder.code);
                    if (holder.code == 0) {
                        SdkConfigStore.getInstance().setServerTime(holder.serverTime);
                        SdkConfigStore.getInstance().setRealNameConfig(holder.realNameConfig);
                        SdkConfigStore.getInstance().setAntiAddictionConfig(holder.antiAddictionConfig);
                        // handleSplashAds and handleVideoConfig run inside this callback;
                        // handleVideoConfig may download files before the remaining sections are
                        // stored.
                        handleSplashAds(holder.splashConfig);
                        handleVideoConfig(holder.videoConfig);
                        SdkConfigStore.getInstance().setRealNamePageConfig(holder.realNamePageConfig);
                        SdkConfigStore.getInstance().setPasswordFreeConfig(holder.passwordFreeConfig);
                        SdkConfigStore.getInstance().saveSplashGroupConfig(holder.splashGroupConfig);
                        SdkConfigStore.getInstance().setGuestConfig(holder.guestConfig);
                        SdkConfigStore.getInstance().saveConfig(holder.extraConfig);
                        SdkConfigStore.getInstance().setAntiAddictionTipConfig(holder.antiAddictionTipConfig);
                        SdkConfigStore.getInstance().saveVideoShareConfig(holder.videoConfigJson);
                        // Also resets the quality-share count and the stored share video list from
                        // the same JSON.
                        saveShareVideos(holder.videoConfigJson);
                        SdkConfigStore.getInstance().setEventConfig(holder.eventConfig);
                    }
                    // 配置获取完成以后，初始化实名和防沉迷（服务端返回错误码时与请求失败一样直接初始化）
                    AntiAddictionController.getInstance().init();
                    AntiAddictionReporter.init();
                }
            });
        } catch (Exception e) {
            GameLog.info("LightGameLog","checkConfig:" + e.getMessage());
        }
    }

    /**
     * 公告接口
     */
    private void queryAnnounce() {
        try {
            GameLog.info("LightGameLog","queryAnnounce() start");
            UrlBuilder url = new UrlBuilder(LoginConstants.ANNOUNCE_URL);
            NetworkClient.getInstance().postAsync(url.toString(), null, new ResultCallback() {
                @Override
                public void onFailure(ApiError error) {
                    GameLog.info("LightGameLog", "HttpException:" + error.getMessage());
                }

                @Override
                public void onSuccess(String result) {
                    GameLog.info("LightGameLog", "queryAnnounce() response:" + result);
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // A response without "data" throws JSONException here, which is logged and
                        // nothing is shown.
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        ArrayList<AnnounceInfo> announceInfos = AnnounceInfo.parseAnnounceInfo(dataObj);
                        // Announcements are filtered by how recently each was shown before
                        // anything is displayed.
                        announceInfos = filterAnnouncements(announceInfos);

                        GameLog.info("LightGameLog", "announceInfos size:" + announceInfos.size());
                        // The announcement page opens only when something survives the filter.
                        if (announceInfos.size() > 0) {
                            MobileActivity.showAnnouncements(getContext(), 13, announceInfos);
                        }
                    } catch (JSONException e) {
                        GameLog.info("LightGameLog", "JSONException:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            GameLog.info("LightGameLog", "queryAnnounce() Exception:" + e.getMessage());
        }
    }

    private void resetLocalConfig() {
        // Clears the stored config flag, number and text that checkConfig overwrites.
        SdkConfigStore.getInstance().saveConfig(false, 0, "");
    }

    private boolean isQuickClick(){
        boolean isQuickClick = false;
        // Within 1000 ms of the last accepted click the call is rejected; clicks at 0, 500 and
        // 1200 ms give accept, reject, accept, because the 500 ms click does not move the
        // reference time.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            log("click quick in 1 Second");
            isQuickClick = true;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        return isQuickClick;
    }

    private void clearActivityRef() {
        // Requires activityRef to be non-null; also drops payCallback, so one pay result is
        // delivered at most once.
        activityRef.clear();
        activityRef = null;
        payCallback = null;
    }

    @Override
    public String getSdkName() {
        return "light_game_sdk";
    }

    public static GameSdkManager getInstance() {
        if (instance == null) {
            // Any use before init fails loudly instead of returning null.
            throw new IllegalArgumentException("GameSdk not init");
        }
        return instance;
    }

    /**
     * 初始化单例
     */
    public static void init(Context context, AppConfig appConfig) {
        // Double-checked creation under the class lock, so concurrent first calls build only one
        // instance.
        if (instance == null) {
            synchronized (GameSdkManager.class) {
                if (instance == null) {
                    instance = new GameSdkManager(context, appConfig);
                }
            }
        }
        // Context and AppConfig are replaced on every init call, even when the instance already
        // exists.
        instance.setContext(context);
        // 重置appConfig
        instance.setAppConfig(appConfig);
        // 初始化广告SDK，广告下载事件交给下载管理器上报
        com.bytedance.sdk.openadsdk.TTAdConfig adConfig = new com.bytedance.sdk.openadsdk.TTAdConfig();
        // The download manager fills the ad config before TTAdSdk.init reads it.
        app.download.AdDownloadManager.getInstance(context).setupAdConfig(adConfig);
        com.bytedance.sdk.openadsdk.TTAdSdk.init(context, adConfig);
        // 一键登录：接入方给了运营商参数时初始化
        core.auth.sdk.api.onekey.support.ServiceManager.init(context, appConfig.getOnekeyLoginConfig());
        // The one-key login service gets the operator settings from AppConfig before this init is
        // logged.
        GameLog.logSdkInit();
    }

    private void initPreferences(Context context, SharedPreferences pers) {
        SdkConfigStore.init(context, pers);
    }

    /**
     * 初始化账号管理器
     */
    @Override
    protected AccountManager createAccountManager(int anInt) {
        // Each account manager is created with this SDK instance and the given int.
        return new AccountManager(this, anInt);
    }

    public boolean hasLoginCallback() {
        return loginCallback != null;
    }

    public boolean isAccountReady() {
        return AccountManager.getInstance().isAccountReady();
    }

    /**
     * 普通登录成功后的处理
     */
    private void onLoginSuccess(Activity activity, User user) {
        // With no activity nothing happens: no callback, no report.
        if (activity == null) {
            return;
        }
        // The callback is used once and cleared; a user of null reports the login without
        // notifying anyone.
        if (loginCallback != null && user != null) {
            SplashToast.showSplashAnimation(activity);
            AdEventLogger.onEvent("Light_GAME", "show_login_tips", "welcome_tips");
            // 保存到内存
            AccountManager.getInstance().saveUser(user, true);
            // The user is saved before the callback runs, so the game sees the saved account
            // inside onSuccess.
            loginCallback.onSuccess(user);
            loginCallback = null;
        }
        // Reported even when no callback was waiting.
        reportAccountStatus("login_result", 1);
        log("loginSuccess(), user:" + (user != null ? (user.open_id + ":" + user.login_type) : ""));
    }

    private void onLoginFail(int error_code, String error_msg) {
    // Read into a local, then cleared after use, so a failure is delivered at most once.
    LGLoginCallback callback = loginCallback;
    if (callback != null) {
        callback.onFail(new LGException(error_code, error_msg));
        loginCallback = null;
    }
    log("onLoginFail(), errno:"+error_code+",msg:"+error_msg);
    // Code 50000 skips anti-addiction's login-failure handling; handleMsg 11 sends that code to
    // trackActivity instead.
    if (error_code != 50000) {
        AntiAddictionController.getInstance().onLoginFailed();
    }
    reportAccountStatus("login_result",0);
}

    /**
     * 默认登录
     */
    void login(Activity activity, LGLoginCallback callback) {
        // A second call within a second is dropped and its callback is never called.
        if (isQuickClick()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        loginCallback = callback;
        log("loginNormal(), is Slient Mode:" + AccountManager.getInstance().isSilentMode() + ",did ready:" + didReady);
        // No-login mode fails straight away with -203.
        if (AccountManager.getInstance().isNoLoginMode()){
            log("login config isNoUseLogin return");
            onLoginFail(-203, "参数错误");
            return;
        }
        // Silent mode waits for the device id through the timer when it is missing; auto mode goes
        // to autoLogin; when neither mode is set only the event below is logged.
        if (AccountManager.getInstance().isSilentMode()) { // 无痛登录
            if (!didReady){
                startAutoLoginTimer();
            } else {
                loginOrAuto(activity);
            }
        } else if (AccountManager.getInstance().isAutoLoginMode()) { // 自动登录
            autoLogin(activity);
        }
        AdEventLogger.onEventWithParams("account", "call_login", null);
    }

    private void autoLogin(Activity activity) {
        // A saved user with a device id logs in by token; without the id it waits through the
        // timer; with no saved user the login page opens.
        if (AccountManager.getInstance().isLoggedIn()) { // 有上次登录的用户信息
            if (didReady) {
                GameLog.logAutoLoginWithToken();
                loginWithToken(activity, AccountManager.getInstance().getToken(), AccountManager.getInstance().getLoginType(), AppLog.getDid());
            } else { // 没有did，开始轮询
                startAutoLoginTimer();
            }
        } else {
            GameLog.logShowLoginPage();
            // Uses the stored reference rather than the argument; login has just set it to the
            // same activity.
            MobileActivity.startLogin(activityRef.get(), 9);
        }
    }

    private void loginOrAuto(Activity activity) {
        if (activity == null) {
            return;
        }
        // A logged-in user uses the current token; otherwise a cached login's token is tried, and
        // without a cache a visitor account is created.
        if (AccountManager.getInstance().isLoggedIn()) {
            GameLog.logSilentLoginWithToken();
            loginWithToken(activity, AccountManager.getInstance().getToken(), AccountManager.getInstance().getLoginType(), AppLog.getDid());
        } else {
            LoginCache loginCache = AccountManager.getInstance().getLoginCache(activity);
            if (loginCache == null) {
                // 直接游客登录
                GameLog.logVisitorLogin();
                LoginPresenter.visitorLogin(activity.getApplicationContext(), handler);
            } else {
                GameLog.logSilentLoginWithCache();
                loginWithToken(activity, loginCache.user.token, AccountManager.getInstance().getLoginType(), AppLog.getDid());
            }
        }
    }

    private void loginWithToken(Activity activity, String access_token, String login_type, String did) {
        AdEventLogger.onEvent("Light_GAME", "auto_login", BasePageFragment.getAuthTypeName(login_type));
        // The handler gets the outcome; handleMsg cases 10 and 11 read TokenLoginResult objects.
        LoginPresenter.tokenLogin(activity.getApplicationContext(), handler, access_token, login_type, did);
    }

    // 实名回调
    private void onRealNameResult(Intent intent, int error_code) {
        String error_msg = intent.getStringExtra("error_msg");
        RealNameCallback callback = realNameCallback;
        // Code 0 reads the verdict: adult defaults to false and identity validated to true when
        // the extras are missing.
        if (error_code == 0) {
            boolean isAdult = intent.getBooleanExtra("is_adult", false);
            boolean hasIdentifyValidated = intent.getBooleanExtra("has_identify_validated", true);
            // 实名结果无论是否有回调都保存
            AccountManager.getInstance().setRealNameResult(isAdult, hasIdentifyValidated);
            // The result is saved in AccountManager whether or not a callback waits; a failure
            // only reaches a waiting callback.
            if (callback != null) {
                callback.onSuccess(isAdult, hasIdentifyValidated);
            }
        } else if (callback != null) {
            callback.onFail(new LGException(error_code, error_msg));
        }
        // Clears the callback in every case, and the activity reference, which must be set.
        realNameCallback = null;
        activityRef.clear();
    }

    /**
     * 游客绑定账号
     */
    public void visitorBindAccount(Activity activity, LGBindCallback bindCallback) {
        // Dropped quick clicks return without calling bindCallback; the null checks below throw
        // instead of reporting.
        if (isQuickClick()) {
            return;
        }
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null, please init it");
        }
        if (bindCallback == null) {
            throw new IllegalArgumentException("bindCallback can't be null, please init it");
        }
        log("visitorBindAccount()");
        AdEventLogger.onEventWithParams("account", "call_bind", null);
        activityRef = new WeakReference<>(activity);
        this.bindCallback = bindCallback;
        User user = AccountManager.getInstance().getUser();
        // Binding needs a logged-in guest: no user gives -4001, any other login type gives -4002.
        if (user == null || !user.mIsLogin) {
            onBindFail(new LGException(-4001, "当前未登录，无须绑定账号"));
            return;
        }
        if (!LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
            onBindFail(new LGException(-4002,"绑定失败，当前不是游客身份，无须绑定"));
            return;
        }
        // The result comes back through onActivityResult as "visitor_bind".
        MobileActivity.startBind(activity, 9);
    }

    /**
     * 绑定失败回调
     */
    private void onBindFail(LGException exception) {
        // bindCallback stays set after a failure; a toast with the error shows on the stored
        // activity.
        LGBindCallback callback = bindCallback;
        if (callback != null) {
            callback.onFail(exception);
        }
        BasePageFragment.showToast(activityRef.get(), exception.getError_code(), exception.getError_msg());
        log("onBindFail() errno:"+exception.getError_code()+",errmsg:"+exception.getError_msg());
        reportAccountStatus("bind_result", 0);
    }

    private void onBindSuccess(User user, int error_code, String error_msg) {
        LGBindCallback callback = bindCallback;
        if (callback != null) {
            callback.onSuccess(user);
        }
        log("onBindSuc() errno:"+error_code+",errmsg:"+error_msg+"user:" + (user != null ? user.open_id : ""));
        reportAccountStatus("bind_result", 1);
        // The toast names the bound account: TT and DY login types get their own text, and any
        // other type gets the phone-number text.
        if (user != null && !TextUtils.isEmpty(user.login_type)){
            String state_msg = "成功绑定手机号";
            if (LoginTypes.LoginType.LOGIN_TYPE_TT.getValue().equals(user.login_type)){
                state_msg = "成功绑定头条账号";
            }else if (LoginTypes.LoginType.LOGIN_TYPE_DY.getValue().equals(user.login_type)){
                state_msg = "成功绑定抖音账号";
            }
            BasePageFragment.showToast(activityRef.get(), error_code, state_msg);
        }
    }

    // 切换账号
    void switchAccount(Activity activity, LGSwitchAccountCallback callback) {
        // Logged before the quick-click check, so dropped calls still leave a log line.
        log("switchAccount()");
        if (isQuickClick()) {
            return;
        }
        AdEventLogger.onEventWithParams("account", "call_switch", null);
        activityRef = new WeakReference<>(activity);
        switchCallback = callback;
        // A user who is not logged in fails with the UN_LOGIN code and message, after a toast.
        if (AccountManager.getInstance().isLoggedIn()) {
            MobileActivity.startSwitchAccount(activity, 9);
        } else {
            onSwitchAccountFail(LGAccountSwitchResult.UN_LOGIN.getError_code(), LGAccountSwitchResult.UN_LOGIN.getError_msg());
        }
    }

    private void onSwitchSuccess(Activity activity, User user) {
        if (activity == null) {
            return;
        }
        // As with login, the user is saved before the callback and the callback is cleared after
        // one success.
        if (switchCallback != null && user != null) {
            SplashToast.showSplashAnimation(activity);
            AdEventLogger.onEvent("Light_GAME", "show_login_tips", "welcome_tips");
            // 保存到内存
            AccountManager.getInstance().saveUser(user, true);
            switchCallback.onSuccess(user);
            switchCallback = null;
        }
        log("onSwitchSuccess() user:"+(user != null ? user.open_id : ""));
        reportAccountStatus("switch_result", 1);
    }

    private void onSwitchAccountFail(int error_code, String error_msg) {
        log("onSwitchAccountFail() errno:"+error_code+",errmsg:"+error_msg);
        // The toast shows before the callback runs; the stored activity must be set.
        BasePageFragment.showToast(activityRef.get(), error_code, error_msg);
        LGSwitchAccountCallback callback = switchCallback;
        if (callback != null) {
            callback.onFail(new LGException(error_code, error_msg));
            switchCallback = null;
        }
        reportAccountStatus("switch_result", 0);
    }

    @Override
    public int getVersionCode() {
        return 162;
    }

    /**
     * 获取登录回调，支付结果回调等activity返回
     */
    public void onActivityResult(Intent data) {
        // Called with results from the SDK's pages; a null intent is ignored.
        if (data == null) {
            return;
        }
        // May be null when the page has gone; each branch handles that on its own.
        Activity activity = activityRef != null ? activityRef.get() : null;
        String resultCode = data.getStringExtra("result_code");
        // A missing error_code reads as 0, which every branch treats as success.
        int error_code = data.getIntExtra("error_code", 0);
        String error_msg = data.getStringExtra("error_msg");
        if ("result_pay".equals(resultCode)) {
            onPayResult2(data, error_code);
        } else if ("authentication".equals(resultCode)) {
            onRealNameResult(data, error_code);
        } else if ("login".equals(resultCode)) {
            if (error_code == 0) {
                onLoginSuccess(activity, (User) data.getParcelableExtra("user"));
            } else {
                onLoginFail(error_code, ErrorMapper.mapMessage(error_msg));
            }
        } else if ("visitor_bind".equals(resultCode)) {
            String errorMsg = data.getStringExtra("error_msg");
            LGException exception = new LGException(error_code, errorMsg);
            if (error_code == 0) {
                User user = (User) data.getParcelableExtra("user");
                AccountManager.getInstance().saveUser(user, true);
                onBindSuccess(user, error_code, errorMsg);
            } else {
                onBindFail(exception);
            }
        } else if ("switch_account".equals(resultCode)) {
            // Switch results with no pending switch callback are ignored.
            if (switchCallback != null) {
                if (error_code == 0) {
                    onSwitchSuccess(activity, (User) data.getParcelableExtra("user"));
                } else {
                    onSwitchAccountFail(error_code, data.getStringExtra("error_msg"));
                }
            }
        } else if ("dy_share_success".equals(resultCode)){
            onDouyinShareSuccess(data);
        }else if ("dy_share_fail".equals(resultCode)){
            onDouyinShareFail(data, error_code);
        }else if ("guest_fail_real_name_suc".equals(resultCode)){
            LogUtils.debug("GameSDK","ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC : errCode:" + error_code);
            // After a guest-creation failure followed by real-name success, the visitor login is
            // retried only when the code is 0.
            if (error_code == 0){
                LoginPresenter.visitorLogin(getContext(),handler);
            }
        }else if ("activity_result_code_share_mv".equals(resultCode)){//MV视频合成完毕分享结果
            // MV result: 0 goes on to export and publish, anything else fails the share.
            onShareMvResult( error_code,data.getStringExtra("error_msg"));
        }
    }

    /**
     * Returns true only when it has already answered the callback with code 103; with a null
     * activity or callback it returns false even for bad input.
     */
    private boolean validatePayPayload(Activity activity, String out_order_payload, LGPayCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(out_order_payload);
            String open_id = jsonObject.optString("open_id");
            String order_no = jsonObject.optString("order_no");
            String subject = jsonObject.optString("subject");
            // optLong gives 0 when the amount is missing, so a missing amount fails the amount
            // check.
            long total_amount = jsonObject.optLong("total_amount"); // 没有则返回0
            String notify = jsonObject.optString("notify_url");
            String sign = jsonObject.optString("sign");

            String null_param_name = null;
            // Only the first empty field is named, in the order open_id, order_no, subject,
            // notify_url, sign.
            if (TextUtils.isEmpty(open_id)) {
                null_param_name = "open_id";
            } else if (TextUtils.isEmpty(order_no)) {
                null_param_name = "order_no";
            } else if (TextUtils.isEmpty(subject)) {
                null_param_name = "subject";
            } else if (TextUtils.isEmpty(notify)) {
                null_param_name = "notify_url";
            } else if (TextUtils.isEmpty(sign)) {
                null_param_name = "sign";
            }
            // The amount check runs last and replaces any field name; a payload missing sign with
            // amount 0 reports the amount text.
            if (total_amount <= 0) {
                null_param_name = "支付金额必须大于 0";
            }
            if (!TextUtils.isEmpty(null_param_name)) {
                String error_msg = String.format("支付请求参数检查 %s 不能为空,请稍后重试.", null_param_name);
                if (activity != null && callback != null) {
                    failPayment(callback, error_msg);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (activity != null && callback != null) {
                failPayment(callback, "支付参数 out_order_payload 格式错误导致解析JSON出错");
                return true;
            }
        }
        return false;
    }

    void createOrder(Activity activity, String out_order_payload, LGPayCallback callback) {
        AdEventLogger.onEvent("Light_GAME", "create_order", "call_server_create_order");
        //1、先检查参数  如果有参数为空不走后续的流程直接返回参数结果
        if (validatePayPayload(activity, out_order_payload, callback)) {
            return;
        }
        // Each check below answers the callback and stops only when both activity and callback are
        // non-null; otherwise the order request goes ahead.
        String null_param_name = null;
        //2、检查是否登录
        if (!AccountManager.getInstance().isLoggedIn() && activity != null && callback != null) {
            AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "fail", 101);
            callback.onPayResult(101, "无法支付，请登录后再调用支付");
            return;
        }
        //3、检查下单所需参数
        String app_id = getInstance().getAppId();
        // Missing app id, user id, token or device id is reported as 105, naming the first one
        // missing.
        String user_id = AccountManager.getInstance().getUserId();
        String token = AccountManager.getInstance().getToken();
        String bd_did = AppLog.getDid();
        if (TextUtils.isEmpty(app_id)) {
            null_param_name = "app_id";
        } else if (TextUtils.isEmpty(user_id)) {
            null_param_name = "user_id";
        } else if (TextUtils.isEmpty(token)) {
            null_param_name = "token";
        } else if (TextUtils.isEmpty(bd_did)) {
            null_param_name = "device_id";
        }
        if (!TextUtils.isEmpty(null_param_name)) {
            String error_msg = String.format("创建订单参数 %s 获取失败,请稍后重试.", null_param_name);
            if (activity != null && callback != null) {
                AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "fail", 105);
                callback.onPayResult(105, error_msg);
                return;
            }
        }
        // The raw payload is the task's only parameter; a created order comes back through
        // handleMsg -1002.
        AsyncTaskExecutor.execute(new CreateOrderTask(activity, callback, handler, app_id, user_id, token, bd_did), new String[]{out_order_payload});
    }

    private void failPayment(LGPayCallback callback, String msg) {
        // 103 marks a payload that failed the checks.
        AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "fail", 103);
        callback.onPayResult(103, msg);
    }

    /**
     * 查询当前用户是否可支付，结果经 handler 回调
     */
    void requestPaymentOrder(Context context, final long amount, final LGQueryPaySupportCallback callback) {
        // Not logged in answers 101 at once on the calling thread.
        if (!AccountManager.getInstance().isLoggedIn()) {
            callback.onResponse(101, "当前未登录，不可支付，请先登录.");
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        String appId = getAppId();
        String userId = accountManager.getUserId();
        String bd_did = AppLog.getDid();
        String packageName = context.getPackageName();
        final String token = accountManager.getToken();
        final UrlBuilder url = new UrlBuilder(LoginConstants.PAY_SUPPORT_URL);
        // Six form fields, ending with the amount as text.
        final List<NameValuePair> params = new ArrayList<>(6);
        params.add(new NameValuePair("app_id", appId));
        params.add(new NameValuePair("package", packageName));
        params.add(new NameValuePair("user_id", userId));
        params.add(new NameValuePair("bd_did", bd_did));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("total_amount", String.valueOf(amount)));
        // The post blocks, so it runs on a new thread and the answer returns through the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String response = NetworkClient.getInstance().syncPost2(url.toString(), params);
                    Message message = Message.obtain();
                    // handleMsg -1003 parses the body and calls the callback on the main thread.
                    message.what = -1003;
                    PaySupportResult result = new PaySupportResult();
                    result.callback = callback;
                    result.responseBody = response;
                    message.obj = result;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    answerPaySupport(callback, "网络请求失败,请稍后重试");
                } catch (JSONException e) {
                    e.printStackTrace();
                    answerPaySupport(callback, "解析服务端响应结果异常,请稍后重试");
                }
            }
        }).start();
    }

    // 查询失败时在主线程回调调用方
    private void answerPaySupport(final LGQueryPaySupportCallback callback, final String msg) {
        // Posted to the main looper so callers always get their answer on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(-1, msg);
            }
        });
    }

    // 用户通过SDK支付结果回调
    private void onPayResult2(Intent data, int resultCode) {
        // Ignored unless the activity is still alive and a pay callback is pending.
        if (activityRef == null || activityRef.get() == null || payCallback == null) {
            return;
        }
        String errorMsg = data.getStringExtra("error_msg");
        // The message is the pay way, "---" and the error text; pay_way 2 with "ok" gives
        // "2---ok", and a missing pay way gives -1.
        int payWay = data.getIntExtra("pay_way", -1);
        // Every code is passed on unchanged with the same message format, including 0 for success.
        switch (resultCode) {
            case 0: // 支付成功
                payCallback.onPayResult(0, payWay + "---" + errorMsg);
                break;
            case 104:
                payCallback.onPayResult(resultCode, payWay + "---" + errorMsg);
                break;
            default:
                payCallback.onPayResult(resultCode, payWay + "---" + errorMsg);
                break;
        }
        // Clears the activity and the pay callback, so one order yields at most one result.
        clearActivityRef();
    }

    private void failVideoShare(int type, String errorMsg) {
        // Acts only when a share callback is pending: the editor is released and the callback gets
        // the code and message once.
        if (videoShareCallback != null) {
            MvEditorManager.getInstance().release();
            MvShareErrors shareErrors = new MvShareErrors();
            shareErrors.setErrno(type);
            shareErrors.setErrMsg(errorMsg);
            videoShareCallback.onFail(shareErrors);
            videoShareCallback = null;
            activityRef.clear();
        }
    }

    public void publishVideo(){
        //合成视频
        AdEventLogger.onEvent("Light_GAME", "mv_editing", "call_rmv_editing");
        // An exported MV continues in onVideoPathReady; progress is only logged.
        MvEditorManager.getInstance().exportMv(new MvEditorManager.CompileCallback() {
            @Override
            public void onSuccess(String path) {
                GameLog.info("GameSDK", "视频合成成功.：" + path);
                onVideoPathReady(path);
            }

            @Override
            public void onProgress(float percent) {
                GameLog.info("GameSDK", "视频合成中.." + percent);
            }

            @Override
            public void onError(String msg) {
                // 合成失败：编辑器已由合成回调销毁，这里只回调失败
                MvShareErrors shareErrors = new MvShareErrors();
                // Export errors use the common share code and are reported like any other share
                // error.
                shareErrors.setErrno(ShareErrors.ERRNO_COMMON);
                shareErrors.setErrMsg(msg);
                onShareError(shareErrors, "douyin_error_other");
            }
        });
    }

    /**
     * Carries the callback and raw response from the worker thread to handleMsg -1003.
     */
    static final class PaySupportResult {
        LGQueryPaySupportCallback callback;
        String responseBody;
    }

    // 创建订单成功
    static final class CreateOrderResult {
        /**
         * Weak references let a pending order drop a closed activity; handleMsg -1002 turns them
         * back into the strong pay fields.
         */
        String orderNo;
        String wxRefer;
        final WeakReference<Activity> activityRef;
        final WeakReference<LGPayCallback> callbackRef;
        final String cashDeskUrl;

        CreateOrderResult(Activity activity, LGPayCallback callback, String cashDeskUrl) {
            activityRef = new WeakReference<>(activity);
            callbackRef = new WeakReference<>(callback);
            this.cashDeskUrl = cashDeskUrl;
        }
    }

    // 创建订单任务
    static final class CreateOrderTask extends AsyncTask {
        /**
         * A static class holding weak references, so a running order request keeps neither the
         * activity, the callback nor the handler alive.
         */
        final WeakReference<Activity> activityRef;
        final WeakReference<LGPayCallback> callbackRef;
        final WeakReference<DelayHandler> handlerRef;
        final String appId;
        final String userId;
        final String token;
        final String bdDid;

        CreateOrderTask(Activity activity, LGPayCallback callback, DelayHandler handler, String appId, String userId, String token, String bdDid) {
            activityRef = new WeakReference<>(activity);
            callbackRef = new WeakReference<>(callback);
            handlerRef = new WeakReference<>(handler);
            this.appId = appId;
            this.userId = userId;
            this.token = token;
            this.bdDid = bdDid;
        }

        /**
         * Sends the ids and the raw payload; any exception returns null, which handleOrderResponse
         * reports as 106.
         */
        protected String requestOrder(String... params) {
            final UrlBuilder url = new UrlBuilder(LoginConstants.CREATE_ORDER_URL);
            ArrayList<NameValuePair> requestParams = new ArrayList<>();
            requestParams.add(new NameValuePair("app_id", appId));
            requestParams.add(new NameValuePair("user_id", userId));
            requestParams.add(new NameValuePair("token", token));
            requestParams.add(new NameValuePair("bd_did", bdDid));
            requestParams.add(new NameValuePair("external_order_payload", params[0]));
            String urlString = url.toString();
            String responseBody = null;
            try {
                responseBody = NetworkClient.getInstance().syncPost2(urlString, requestParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestOrder((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so the callback and handler message come from
            // there.
            handleOrderResponse((String) o);
        }

        protected void handleOrderResponse(String response) {
            super.onPostExecute(response);
            // A cancelled task reports nothing.
            if (isCancelled()) {
                return;
            }
            if (TextUtils.isEmpty(response)) { //无数据返回，提前返回
                AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, 0L);
                notifyPayResult(106, "创建订单接口请求失败,未获取到请求结果");
                return;
            }
            if (GameSdkManager.getInstance().isDebugEnabled()) {
                Log.e("GameSDK", "onPostExecute: response ==" + response);
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.optString("message");
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // A message other than "success" uses the server's error code and text from data,
                // or 106 with a default text when data is missing.
                if (!"success".equals(message)) {
                    String error_msg = "创建订单接口请求失败,未获取到失败信息!";
                    int error_code;
                    if (dataObj != null) {
                        error_msg = dataObj.optString("error_msg");
                        error_code = dataObj.optInt("error_code");
                    } else {
                        error_code = 106;
                    }
                    AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "fail", error_code, 1L);
                    notifyPayResult(error_code, error_msg);
                } else {
                    String cashDeskUrl = dataObj.optString("cash_desk_h5_url");
                    String orderNo = dataObj.optString("order_no");
                    String wxRefer = dataObj.optString("wx_refer");
                    // 检验返回数据
                    if (TextUtils.isEmpty(cashDeskUrl)) {
                        AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, 2L);
                        notifyPayResult(106, "创建订单接口:获取支付 cash_desk_h5_url == null");
                    } else {
                        Activity activity = activityRef.get();
                        // If the activity has gone the order is dropped without a callback.
                        if (activity == null) {
                            return;
                        }
                        if (GameSdkManager.getInstance().isDebugEnabled()) {
                            Log.e("GameSDK", "onPostExecute: cash_desk_h5_url=" + cashDeskUrl);
                        }
                        CreateOrderResult orderResult = new CreateOrderResult(activityRef.get(), callbackRef.get(), cashDeskUrl);
                        orderResult.orderNo = orderNo;
                        orderResult.wxRefer = wxRefer;
                        // Without a live handler the result is dropped; otherwise handleMsg -1002
                        // opens the cash desk.
                        if (handlerRef.get() != null) {
                            Message.obtain(handlerRef.get(), -1002, orderResult ).sendToTarget();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                String error_msg = "创建订单接口:解析响应结果异常---" + e.getMessage();
                AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, 3L);
                notifyPayResult(106, error_msg);
            }
        }

        /**
         * Delivers only while both activity and callback are still alive, and returns whether it
         * did.
         */
        private boolean notifyPayResult(int error_code, String error_msg) {
            boolean handled;
            if (activityRef.get() != null && callbackRef.get() != null) {
                callbackRef.get().onPayResult(error_code, error_msg);
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }

    }

    // 按展示频率过滤公告
    private ArrayList<AnnounceInfo> filterAnnouncements(ArrayList<AnnounceInfo> announceInfos) {
        // An empty list is returned as is; otherwise a new filtered list replaces it.
        if (!announceInfos.isEmpty()) {
            ArrayList<AnnounceInfo> displayedList = new ArrayList<>();
            for (AnnounceInfo info : announceInfos) {
                // showTime is the last time this announcement id was shown, as stored in the
                // database; 0 or less means never.
                long showTime = GameLogDatabase.getInstance(getContext()).getAnnounceShowTime("" + info.id);
                boolean hasStorage = ForegroundChecker.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                GameLog.info("LightGameLog", "filterAnnouncesWithRate(), id:" + info.id + ",rate:" + info.rate + ",type:" + info.type + ",showTime:" + showTime + ",permission:" + hasStorage+"now time"+System.currentTimeMillis());
                // Without write storage permission update-version announcements are skipped.
                if (!hasStorage) {
                    if (info.type == AnnounceInfo.Type.UPDATE_VERSION.value) {
                        continue; // 没有存储权限时不展示升级公告
                    }
                }
                if (showTime <= 0) {
                    displayedList.add(info); // 0表示一次都没出现过
                } else {
                    long now = System.currentTimeMillis();
                    switch (info.rate) {
                        // Rate 1 shows once per calendar day: shown this morning means skipped
                        // today, shown yesterday means kept.
                        case 1: {// 一天一次
                            if (!DateUtils.isToday(showTime)) {
                                displayedList.add(info);
                            }
                            break;
                        }
                        // Rate 2 shows only the first time, since an announcement already shown is
                        // never added again.
                        case 2: {
                            // 不再展示
                            break;
                        }
                        default: { // 默认，2小时一次
                            // Any other rate waits more than two hours: shown three hours ago is
                            // kept, ninety minutes ago is skipped.
                            if (now - showTime > 2 * DateUtils.HOUR_IN_MILLIS) {
                                displayedList.add(info);
                            }
                            break;
                        }
                    }
                }
            }
            announceInfos = displayedList;
        }
        return announceInfos;
    }

    /**
     * Runs on the main thread for every message sent to the handler.
     */
    @Override
    public void handleMsg(Message msg) {
        log("handleMsg() msg.what:"+msg.what+",msg.obj:"+msg.obj);
        switch (msg.what) {
            case -1003: { // 是否可支付查询结果
                PaySupportResult result = (PaySupportResult) msg.obj;
                if (result != null) {
                    LGQueryPaySupportCallback callback = result.callback;
                    String responseBody = result.responseBody;
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String message = jsonObject.optString("message");
                        // A body without "data" throws here and the catch answers -1.
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        if (!"success".equals(message)) {
                            if (callback != null) {
                                callback.onResponse(dataObj.optInt("error_code"), dataObj.optString("error_msg"));
                            }
                            break;
                        }
                        if (callback != null) {
                            // Success with can_be_paid true answers 0; success without it answers
                            // -1.
                            if (dataObj.optBoolean("can_be_paid", false)) {
                                callback.onResponse(0, "当前用户可支付");
                                break;
                            }
                            callback.onResponse(-1, "服务端错误,请稍后重试");
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onResponse(-1, "解析服务端响应结果异常,请稍后重试");
                            Log.e("GameSDK", "MSG_PAY_SUPPORT_RESULT: exception is " + Log.getStackTraceString(e));
                        }
                    }
                }
                break;
            }
            case -1002: { // 创建订单成功，打开收银台
                AdEventLogger.onEvent("Light_GAME", "create_order_result", "client_create_order_result", "success");
                CreateOrderResult orderResult = (CreateOrderResult) msg.obj;
                if (orderResult != null) {
                    // The order's activity and callback become the pay fields; the cash desk's
                    // result returns as "result_pay" to onPayResult2.
                    activityRef = new WeakReference<>(orderResult.activityRef.get());
                    payCallback = orderResult.callbackRef.get();
                    MobileActivity.startPay(activityRef.get(), orderResult.cashDeskUrl, orderResult.orderNo, orderResult.wxRefer);
                }
                break;
            }
            case -1001: { // did准备完毕
                // Removing queued copies means a delayed retry and onIdLoaded's message continue
                // the login only once.
                handler.removeMessages(-1001);
                // Continues only when a login is still waiting with a live activity.
                if (activityRef != null && activityRef.get() != null && loginCallback != null) {
                    // 获取不到did时无法登录
                    if (CommonUtils.isBlank(AppLog.getDid())) {
                        // A device id that is still blank fails the login with -25, with a toast
                        // when tips are enabled.
                        if (AccountManager.getInstance().shouldShowTip()) {
                            BasePageFragment.showToast(activityRef.get(), -25, "获取初始化信息失败,请稍后重试");
                        }
                        onLoginFail(-25, "获取初始化信息失败,请稍后重试");
                        break;
                    }
                    GameLog.logDidReady();
                    Activity activity = activityRef.get();
                    if (AccountManager.getInstance().isSilentMode()) {
                        loginOrAuto(activity);
                        break;
                    }
                    // Silent mode goes through loginOrAuto; any other mode goes through autoLogin.
                    autoLogin(activity);
                }
                break;
            }
            case -1000: { // 等待did，延时重试
                // Retries once after 1500 ms; a login at 0 ms with no id checks again at 1500 ms,
                // or earlier if onIdLoaded sends -1001 first, and the second check then removes
                // the pending retry.
                handler.sendMessageDelayed(Message.obtain(handler, -1001), 1500L);
                break;
            }
            case 10: { // 登录成功
                // Takes the user from either result type, then saves it before real-name checking.
                User user = null;
                Object object = msg.obj;
                if (object instanceof TokenLoginResult) {
                    TokenLoginResult e = (TokenLoginResult) object;
                    AdEventLogger.onEvent("Light_GAME", "login_success", BasePageFragment.getAuthTypeName(e.loginType), "auto");
                    user = e.user;
                } else if (object instanceof LoginResult){
                    user = ((LoginResult) object).user;
                }

                // 保存本地数据
                AccountManager.getInstance().saveUser(user, true);
                // onLoginSuccess runs here only when checkRealName returns false; otherwise the
                // login callback stays pending.
                boolean ageVerify = AntiAddictionController.getInstance().checkRealName(activityRef.get(), user, null, true);
                if (!ageVerify) {
                    onLoginSuccess(activityRef.get(), user);
                }
                break;
            }
            case 11: { // 登录失败
                String error_msg;
                int error_code;
                if (msg.obj instanceof TokenLoginResult) {
                    TokenLoginResult e = (TokenLoginResult) msg.obj;
                    error_code = e.code;
                    error_msg = e.message;
                    log("handleMsg() auto login fail code:"+error_code+",msg:"+error_msg);
                    // Codes other than 10000, 10001 and 10010 fail the login with the server's
                    // code and message.
                    if (error_code != 10000) {
                        if (error_code != 10001) {
                            if (error_code != 10010) {
                                if (AccountManager.getInstance().shouldShowTip()) {
                                    BasePageFragment.showToast(activityRef.get(), error_code, error_msg);
                                }
                                onLoginFail(error_code, error_msg);
                            }
                        }
                    }
                    // These three codes clear the user, mark a cached login as not auto-loginable
                    // when no user is in memory, and open the login page; the callback waits for
                    // that page's result.
                    if (error_code == 10000 || error_code == 10001 || error_code == 10010) {
                        if (AccountManager.getInstance().shouldShowTip()) {
                            BasePageFragment.showToast(activityRef.get(), error_code, error_msg);
                        }
                        if (AccountManager.getInstance().getUser() == null) {
                            LoginCache loginCache = AccountManager.getInstance().getLoginCache(activityRef.get());
                            if (loginCache != null) {
                                loginCache.canAutoLogin = false;
                                AccountManager.getInstance().saveLoginCache(activityRef.get(), loginCache);
                            }
                        }
                        AccountManager.getInstance().clearUser();
                        MobileActivity.startLogin(activityRef.get(), 9);
                        log("handleMsg() auto login fail ,token invalid and go to pop login");
                    }
                    AdEventLogger.onEvent("Light_GAME", "login_fail", BasePageFragment.getAuthTypeName(e.loginType), "auto", e.code, 6L, e.detail);
                }else if (msg.obj instanceof LoginResult){
                    error_code = ((LoginResult) msg.obj).code;
                    LoginResult result = (LoginResult) msg.obj;
                    User loginUser = result.user;
                    AdEventLogger.onEvent("Light_GAME", "login_fail", BasePageFragment.getAuthTypeName(loginUser!=null?loginUser.login_type:""), "auto", error_code, result.detail);
                    // Visitor-login code 50000 hands the activity to anti-addiction and reports no
                    // failure; other codes fail the login.
                    if (error_code == 50000){
                        AntiAddictionController.getInstance().trackActivity(activityRef.get());
                    }else {
                        error_msg = ((LoginResult) msg.obj).message;
                        log("handleMsg() visitor login fail code:"+error_code+",msg:"+error_msg);

                        if (AccountManager.getInstance().shouldShowTip()){
                            BasePageFragment.showToast(activityRef.get(),error_code,error_msg);
                        }
                        onLoginFail(error_code,error_msg);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void startAutoLoginTimer() {
        // Queues -1000, which schedules the delayed -1001 retry.
        handler.sendEmptyMessage(-1000);
        GameLog.logWaitForDid();
    }


    public static void log(String log) {
        GameLog.i("LightGameLog", "fun_account 账号", log);
    }

    /** 闪屏配置处理*/
    private void handleSplashAds(SdkServerConfig.SplashStrategyConfig splashConfig) {
        // Splash config is stored only when enabled and a device id already exists.
        if (splashConfig != null && splashConfig.isEnabled()) {
            if (TextUtils.isEmpty(AppLog.getDid())) {
                return;
            }
            SdkConfigStore.getInstance().saveSplashConfig(splashConfig.getConfig());
            AdEventLogger.onEvent("Light_GAME", "Splash_ads", "group", splashConfig.getGroup().toString());
        }
    }

    /**
     * 处理拍摄配置，按需下载特效和背景音乐资源
     */
    private void handleVideoConfig(SdkServerConfig.VideoConfig videoConfig) {
        SdkServerConfig.VideoConfig cacheConfig = SdkConfigStore.getInstance().getVideoConfig();
        GameLog.info("LightGameLog", "get local config:" + cacheConfig.toJson().toString());

        // The effect pack downloads only when the URL and version are set and the version differs
        // from the cached one.
        if (TextUtils.isEmpty(videoConfig.effectUrl) || TextUtils.isEmpty(videoConfig.effectVersion)
                || TextUtils.isEmpty(videoConfig.effectVersion) || videoConfig.effectVersion.equals(cacheConfig.effectVersion)) {
            GameLog.info("LightGameLog", "no need download effect");
        } else {
            GameLog.info("LightGameLog", "start download effect");
            AdEventLogger.onEventWithParams("smart_edit", "effect_download_start", null);
            boolean downloadEffectSuc = false;
            try {
                // get returns the Response directly, so the download and unzip happen in this
                // call.
                Response response = NetworkClient.getInstance().get(videoConfig.effectUrl, null);
                if (response == null || response.body().byteStream() == null) {
                    downloadEffectSuc = false;
                } else {
                    // The old effect files are removed before the new archive is unpacked into the
                    // same directory.
                    FileUtils.clearDirectory(AiVideoEditor.getEffectDir(getContext()));
                    FileUtils.unzip(response.body().byteStream(), AiVideoEditor.getEffectDir(getContext()), "effect_");
                    downloadEffectSuc = true;
                    AdEventLogger.onEventWithParams("smart_edit", "effect_download_finish", null);
                }
            } catch (Exception e) {
                GameLog.info("LightGameLog", "handleVideoConfig:" + e.getMessage());
            }
            // On failure the URL and version are blanked, so the saved config differs from the
            // server's and the next config with the same version downloads again.
            if (!downloadEffectSuc) {
                videoConfig.effectUrl = "";
                videoConfig.effectVersion = "";
            }
            GameLog.info("LightGameLog", "downloadEffectSuc:" + downloadEffectSuc);
        }

        // The background music follows the same version rule as the effect pack.
        if (TextUtils.isEmpty(videoConfig.bgmUrl) || TextUtils.isEmpty(videoConfig.bgmVersion)
                || TextUtils.isEmpty(videoConfig.bgmVersion) || videoConfig.bgmVersion.equals(cacheConfig.bgmVersion)) {
            GameLog.info("LightGameLog", "no need download bgm");
        } else { // 新旧版本不一样且不为空
            GameLog.info("LightGameLog", "start download bgm");
            AdEventLogger.onEventWithParams("smart_edit", "bgm_download_start", null);
            // Starts as true; only an empty response or an exception in the download or unzip
            // marks failure, and a failing finish event does not.
            boolean downloadBgmSuc = true;
            try {
                Response response = NetworkClient.getInstance().get(videoConfig.bgmUrl, null);
                if (response == null || response.body().byteStream() == null) {
                    downloadBgmSuc = false;
                } else {
                    FileUtils.clearDirectory(AiVideoEditor.getMusicDir(getContext()));
                    FileUtils.unzip(response.body().byteStream(), AiVideoEditor.getMusicDir(getContext()), "bgm_");
                    try {
                        AdEventLogger.onEventWithParams("smart_edit", "bgm_download_finish", null);
                    } catch (Exception e) {
                        GameLog.info("LightGameLog", "handleVideoConfig()" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                downloadBgmSuc = false;
                GameLog.info("LightGameLog", "handleVideoConfig()" + e.getMessage());
            }
            GameLog.info("LightGameLog", "handleVideoConfig() downloadBgmSuc:" + downloadBgmSuc);
            if (!downloadBgmSuc) {
                videoConfig.bgmVersion = "";
                videoConfig.bgmUrl = "";
            }
        }
        GameLog.info("LightGameLog", "handleVideoConfig() set local config:" + videoConfig.toJson().toString());
        // Saved only when the resulting JSON differs from the cached one.
        if (!videoConfig.toJson().toString().equals(cacheConfig.toJson().toString())) {
            SdkConfigStore.getInstance().saveVideoConfig(videoConfig.toJson().toString());
        }
    }

    void shareDouyinVideos(Activity activity, String[] paths, SaveAlbumListener listener) {
        AdEventLogger.onEvent("Light_GAME", "share_douyin", "call_quick_share_douyin");
        //保存分享参数
        shareDto = new LGDouYinShareDTO();
        // A new share DTO for a video of the given paths, returning to the caller's activity
        // class.
        LGDouYinShareDTO dto = shareDto;
        dto.activity = activity;
        dto.type = LGDouYinShareDTO.Type.VIDEO;
        dto.backClassName = activity.getClass().getName();

        activityRef = new WeakReference<>(activity);
        videoShareCallback = listener;
        com.bytedance.sdk.open.aweme.AwemeOpenApi douYinApi = com.bytedance.sdk.open.aweme.AwemeOpenApi.create(activity, 1);
        ShareErrors shareErrors = new ShareErrors();
        // Sharing needs Douyin: not installed gives -1001, a version without share support gives
        // -1002.
        if (!douYinApi.isAppSupportShare()) {
            if (!AppUtils.isInstalled(activity, "com.ss.android.ugc.aweme")) {
                // 抖音没有安装
                shareErrors.setErrno(-1001);
                onShareError(shareErrors, "douyin_app_un_installed");
            } else {
                // 抖音版本不支持分享
                shareErrors.setErrno(-1002);
                onShareError(shareErrors, "douyin_app_un_sup");
            }
        } else {
            // Otherwise the preview page handles the paths; its outcome returns through
            // onActivityResult.
            VideoPreviewActivity.start(activity, 3, paths, 20);

        }
    }

    void shareDouyin(Activity activity, LGDouYinShareDTO dto, SaveAlbumListener listener) {
        AdEventLogger.onEvent("Light_GAME", "share_douyin", "call_quick_share_douyin");
        // Without network the listener fails with -3001 directly and nothing is stored.
        if(!NetworkUtils.isConnected(activity)){
            //无网络，提前返回
            ShareErrors shareErrors = new ShareErrors();
            shareErrors.setErrno(-3001);
            shareErrors.setErrMsg("请连接网络再分享");
            listener.onFail(shareErrors);
            return;
        }
        activityRef = new WeakReference<>(activity);
        videoShareCallback = listener;
        //保存分享参数
        shareDto = dto;
        // The DTO's own activity wins; the argument is used only when it is missing.
        if (shareDto.activity == null) {
            shareDto.activity = activity;
        }

        // Non-video content and multi-path videos skip the checks below and share directly.
        if (dto.type != LGDouYinShareDTO.Type.VIDEO) {
            doDouyinShare(listener,dto);
        } else {
            if(dto.pathList.size()>1){//直接分享
                doDouyinShare(listener,dto);
                return;
            }
            com.bytedance.sdk.open.aweme.AwemeOpenApi douYinApi = com.bytedance.sdk.open.aweme.AwemeOpenApi.create(activity, 1);
            ShareErrors shareErrors = new ShareErrors();
            if (!douYinApi.isAppSupportShare()) {
                if (!AppUtils.isInstalled(activity, "com.ss.android.ugc.aweme")) {
                    // 抖音没有安装
                    shareErrors.setErrno(-1001);
                    onShareError(shareErrors, "douyin_app_un_installed");
                } else {
                    // 抖音版本不支持分享
                    shareErrors.setErrno(-1002);
                    onShareError(shareErrors, "douyin_app_un_sup");
                }
                return;
            }
            // An empty path list gives -1003; missing storage permission -1005; an empty or
            // missing file -1004.
            if (dto.pathList.isEmpty()) {
                shareErrors.setErrno(-1003);
                onShareError(shareErrors, "douyin_error_other");
                return;
            }

            String localPath = dto.pathList.get(0);
            if (!hasStoragePermission(activity)) {
                // 没有存储权限
                shareErrors.setErrno(-1005);
                onShareError(shareErrors, "douyin_error_other");
                return;
            }
            if (TextUtils.isEmpty(localPath)) {
                shareErrors.setErrno(-1004);
                onShareError(shareErrors, "douyin_error_other");
                return;
            }
            if (!FileUtils.exists(localPath)) {
                // 视频不存在
                shareErrors.setErrno(-1004);
                onShareError(shareErrors, "douyin_error_other");
                return;
            }
            // Videos of 60000 ms or more, or 314572800 bytes (300 MiB) or more, are shared
            // directly; smaller ones open the preview page.
            if (MediaUtils.getVideoInfo(localPath).duration >= 60000L || new File(localPath).length() >= 314572800L) {
                //直接分享
                doDouyinShare(listener,dto);
            } else {
                VideoPreviewActivity.start(activity, 1, localPath, 16);
            }
        }
    }

    private void doDouyinShare(SaveAlbumListener listener, LGDouYinShareDTO dto) {
        MvEditorManager.getInstance().shareToDouYin(listener, dto);
    }

    public void onVideoPathReady(String localPath) {
        // A bad path is logged and ignored, so any pending share callback stays set.
        if (TextUtils.isEmpty(localPath) || !FileUtils.exists(localPath)) {
            GameLog.error("GameSDK", "MV视频 path is null!");
            return;//path有误，提前返回
        }
        if(shareDto!=null) {
            // The path is added to the stored DTO, so a later direct share includes it.
            shareDto.pathList.add(localPath);
            // Short, small videos report success to the caller at once and then upload as type 3;
            // longer or larger ones are shared directly with the stored DTO.
            if (MediaUtils.getVideoInfo(localPath).duration < 60000L && new File(localPath).length() < 314572800L) {
                //上传到服务端
                if (videoShareCallback != null) {
                    ShareErrors shareErrors = new ShareErrors();
                    shareErrors.setErrno(0);
                    shareErrors.setSucMsg("内容发布成功");
                    videoShareCallback.onSuc(shareErrors);
                    videoShareCallback=null;
                }
                uploadVideo(3, localPath);
            } else {
                //直接分享
                getInstance().doDouyinShare(videoShareCallback, this.shareDto);
            }
        }
    }

    @TargetApi(16)
    private boolean hasStoragePermission(Activity activity) {
        // Both read and write storage must be granted.
        return ForegroundChecker.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") && ForegroundChecker.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    void highQualityShare(Activity activity, ResultListener albumListener) {
        AdEventLogger.onEvent("Light_GAME", "share_douyin", "call_good_video_share_douyin");
        // Without network the listener fails with -3001 and nothing is stored.
        if (!NetworkUtils.isConnected(activity)) { // 没有网络
            albumListener.onFail(-3001, "请连接网络再分享");
            return;
        }
        activityRef = new WeakReference<>(activity);
        qualityShareCallback = albumListener;
        // Uses the stored share video that has been shown least; none fails with -3000.
        SdkServerConfig.ShareVideo video = GameLogDatabase.getInstance(activity.getApplicationContext()).getLeastShownShareVideo();
        if (video == null) {
            albumListener.onFail(-3000, "您当前没有优质视频需要分享");
            qualityShareCallback = null;
            activityRef.clear();
            return;
        }
        SharedPreferences preferences = getInstance().getSharedPreferences();
        int shareTime = preferences.getInt("share_count", 0);
        Log.e("GameSDK", "highQualityShare: shareCount--" + shareTime);
        // share_count is the remaining quality shares for the day; 0 or less fails with 30000.
        if (shareTime <= 0) {
            qualityShareCallback.onFail(30000, "本日分享次数已经用完,请明日再分享");
            qualityShareCallback = null;
            activityRef.clear();
            return;
        }
        VideoPreviewActivity.start(activity, 2, video, 16);
    }

    /**
     * 视频分享配置中的本日优质视频分享次数与优质视频列表：{"share_count":n,"videos":[{"id","url","cover_image"}]}
     */
    void saveShareVideos(String videoShareJson) {
        // Example: {"share_count":3,"videos":[{"id":7,"url":"...","cover_image":"..."}]} stores a
        // count of 3 and one video; a missing count stores 0.
        JSONObject object = SdkServerConfig.toJsonObject(videoShareJson);
        getSharedPreferences().edit().putInt("share_count", object.optInt("share_count", 0)).apply();
        JSONArray array = object.optJSONArray("videos");
        List<SdkServerConfig.ShareVideo> videos = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            SdkServerConfig.ShareVideo video = new SdkServerConfig.ShareVideo();
            video.id = item.optInt("id");
            video.url = item.optString("url");
            video.coverImage = item.optString("cover_image");
            videos.add(video);
        }
        // The database list is replaced, so videos absent from the new config are dropped.
        GameLogDatabase.getInstance(getContext()).replaceShareVideos(videos);
    }

    // 处理分享失败结果
    private void onDouyinShareFail(Intent data, int error_code) {
        // Type 1 fails the direct share and drops the DTO; type 2 fails the quality share; both
        // expect their callback to be pending.
        int type = data.getIntExtra("type", -1);
        if (type == 1) { // 抖音分享
            ShareErrors shareErrors = new ShareErrors();
            shareErrors.setErrno(error_code);
            shareErrors.setErrMsg(data.getStringExtra("error_msg"));
            videoShareCallback.onFail(shareErrors);
            videoShareCallback = null;
            shareDto = null;
        } else if (type == 2) { // 优质视频分享
            String error = data.getStringExtra("error_msg");
            qualityShareCallback.onFail(error_code, error);
            qualityShareCallback = null;
        }
        activityRef.clear();
    }

    // 处理分享成功结果
    private void onDouyinShareSuccess(Intent data) {
        int type = data.getIntExtra("type", -1);
        String path = data.getStringExtra("path");
        // A direct share reports success before the upload starts, then uploads the file as type
        // 1.
        if (type == 1) { // 抖音分享返回
            ShareErrors shareErrors = new ShareErrors();
            shareErrors.setErrno(0);
            shareErrors.setErrMsg("视频上传中，无需等待");
            videoShareCallback.onSuc(shareErrors);
            videoShareCallback = null;
            shareDto = null;
            activityRef.clear();
            uploadVideo(type, path);
        } else if (type == 2) {
            // Quality shares upload with the video id; the result reaches the caller only after
            // the server answers.
            int videoId = data.getIntExtra("video_id", -1);
            AdEventLogger.onEvent("Light_GAME", "share_douyin", "call_server_share_douyin");
            NetworkClient.getInstance().uploadVideo(getContext(), LoginConstants.SHARE_VIDEO_URL, path, type, String.valueOf(videoId), new ResultCallback() {
                @Override
                public void onFailure(final ApiError error) {
                    AdEventLogger.onEvent("Light_GAME", "share_douyin", "share_result_from_server", "fail", error.getCode());
                    // 30000 sets the remaining count to 0; 10002 clears the stored third-party
                    // scope.
                    if (error.getCode() == 30000) {
                        SharedPreferences preferences = getInstance().getSharedPreferences();
                        preferences.edit().putInt("share_count", 0).apply();
                    } else if (error.getCode() == 10002) {
                        SharedPreferences preferences = getInstance().getSharedPreferences();
                        preferences.edit().putString("third_party_scope", "").apply();
                    }
                    if (handler != null){
                        // Callback and reference are touched on the main thread, each only if
                        // still set.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (qualityShareCallback != null){
                                    qualityShareCallback.onFail(error.getCode(), error.getMsg());
                                    qualityShareCallback = null;
                                }
                                if (activityRef != null){
                                    activityRef.clear();
                                }
                                log("视频上传失败---code ="+error.getCode()+" msg="+error.getMsg());
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(String result) {
                    AdEventLogger.onEvent("Light_GAME", "share_douyin", "share_result_from_server", "success");
                    SharedPreferences preferences = getInstance().getSharedPreferences();
                    // Each successful quality share uses up one: a count of 3 becomes 2.
                    int shareTime = preferences.getInt("share_count", 0);
                    --shareTime;
                    preferences.edit().putInt("share_count", shareTime).apply(); // 保存剩余分享次数
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (qualityShareCallback != null){
                                    qualityShareCallback.onSuccess();
                                    qualityShareCallback = null;
                                }
                                if (activityRef != null){
                                    activityRef.clear();
                                }
                                log("优质视频分享成功");
                            }
                        });
                    }
                }
            });
        }
    }

    // 上传视频
    private void uploadVideo(int type, final String path) {
        //客户端开始上传视频至抖音
        AdEventLogger.onEvent("Light_GAME", "upload_record_screen_video", "client_start_upload_video_to_douyin");
        String uploadUrl = LoginConstants.UPLOAD_VIDEO_URL;
        NetworkClient.getInstance().uploadVideo(getContext(), uploadUrl, path, type, null, new ResultCallback() {
            @Override
            public void onFailure(ApiError error) {
                AdEventLogger.onEvent("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "fail", error.getCode());
                // 30000 sets the remaining share count to 0.
                if (error.getCode() == 30000) {
                    SharedPreferences preferences = getInstance().getSharedPreferences();
                    preferences.edit().putInt("share_count", 0).apply();
                }
                log("视频上传失败---code ="+error.getCode()+" msg="+error.getMsg());
            }

            @Override
            public void onSuccess(String result) {
                //客户端上传视频至抖音成功
                AdEventLogger.onEvent("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "success");
                log("视频上传成功---type ="+type);
                // 删除本地视频
                if (type == 3) {
                    // Only type 3 uploads, from the MV and short-video path, delete the local file
                    // afterwards.
                    File videoFile = new File(path);
                    if (videoFile.exists()) {
                        boolean deleteSuc = videoFile.delete();
                        if (deleteSuc) {
                            log("视频上传成功,删除视频成功");
                        } else {
                            log("视频上传成功,删除视频失败");
                        }
                    }
                }
            }
        });
    }

    private void onShareError(ShareErrors shareErrors, String errType) {
        // The error type and code are logged as an event even when no callback is waiting.
        AdEventLogger.onEvent("Light_GAME", "share_douyin_error_code", errType, shareErrors.getErrNo());
        SaveAlbumListener listener = videoShareCallback;
        // A pending callback gets the error once, and the activity reference is cleared with it.
        if (listener != null) {
            listener.onFail(shareErrors);
            videoShareCallback = null;
            activityRef.clear();
        }
        // The extra share_result event, with status 0, is sent only when debug logging is enabled.
        if (getInstance().isDebugEnabled()) {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("status", 0);
            AdEventLogger.onEventWithParams("share", "share_result", map);
        }

    }

    /**
     * 上报账号相关结果，如登录、绑定、切换账号
     */
    private void reportAccountStatus(String eventName, int state) {
        // Sent only with debug enabled, with status 1 for success and 0 for failure.
        if (isDebugEnabled()) {
            HashMap<String, Object> map = new HashMap<>(1);
            map.put("status", state);
            AdEventLogger.onEventWithParams("account", eventName, map);
        }
    }

    /**
     * Mv合成完毕分享操作结果
     */
    private void onShareMvResult(int error_code, String error_msg) {
        // Code 0 exports and publishes the MV; any other code fails the pending share with it.
        if (error_code == 0) {
            //合成成功，分享
            publishVideo();
        } else {
            failVideoShare(error_code, error_msg);
        }
    }
}
