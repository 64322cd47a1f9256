/*
 * Coordinates the SDK's real-name verification and anti-addiction timing as a single process-wide
 * controller. Construction creates the device checker and the account tracker, each built with
 * this controller, and registers for the Application's activity callbacks. Resumed and stopped
 * events are passed on to listeners added through addLifecycleListener; the device checker adds
 * itself from its own constructor. Public entry points do one of three things: answer from the
 * real-name result cached in SdkConfigStore, open the real-name screen in MobileActivity, or pass
 * start and stop requests to the two helpers. Saving a real-name result also refreshes the AppLog
 * header and sends a report.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.fragment.RealNameAuthFragment;
import com.ss.union.login.sdk.listener.RealNameAuthListener;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.realname.callback.AntiAddictionCallback;
import com.ss.union.sdk.realname.callback.DeviceRealNameCallback;
import com.ss.union.sdk.realname.model.AntiAddictionInfo;
import com.ss.union.sdk.realname.model.AntiAddictionResult;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;

import app.account.core.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷与实名认证管理
 */
public class AntiAddictionController implements Application.ActivityLifecycleCallbacks, RealNameApi {
    /**
     * Created lazily by getInstance, which checks it once outside and once inside the class lock.
     */
    private static AntiAddictionController instance;
    private RealNameAuthListener authCallback;
    /**
     * Account-level tracker. It supplies the record when a user exists and handles handleAntiAddi,
     * showRealNameGuide and its own stop calls.
     */
    private AccountAntiAddiction activityTracker;
    /**
     * Device-level checker. Its constructor registers it in lifecycleListeners, so it receives
     * every resumed and stopped event.
     */
    private DeviceAntiAddictionChecker deviceChecker;
    /**
     * 回调给业务方的防沉迷监听
     */
    AntiAddictionCallback globalCallback;

    /**
     * Listeners are called in insertion order. Null entries are refused on add and skipped again
     * on dispatch, and destroy empties the list.
     */
    private List<AntiAddictionListener> lifecycleListeners = new ArrayList<>();

    /**
     * Order matters here. The field initializer has already created lifecycleListeners when the
     * device checker's constructor adds itself to it. Registering on the application context
     * reports every activity of the process.
     */
    private AntiAddictionController() {
        deviceChecker = new DeviceAntiAddictionChecker(this);
        activityTracker = new AccountAntiAddiction(this);
        ((Application) GameSdkManager.getInstance().getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * The first call needs GameSdkManager to already hold a context, because the constructor reads
     * it to register the callbacks.
     */
    public static AntiAddictionController getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionController.class) {
                if (instance == null) {
                    instance = new AntiAddictionController();
                }
            }
        }
        return instance;
    }

    @Override
    public void checkDeviceRealName(DeviceRealNameCallback callback) {
        // With no device id yet, the check waits for an AppLog data observer to deliver one.
        // Otherwise the request goes to the device checker at once.
        if (TextUtils.isEmpty(AppLog.getDid())) {
            appLogObserver = new IDataObserver() {
                private void handleDid(String did, DeviceRealNameCallback callback) {
                    // An empty id sends no check and keeps the observer for a later id event; the
                    // first event with an id sends the check and removes the observer.
                    if (!TextUtils.isEmpty(did)) {
                        deviceChecker.requestRealNameCheck(callback);
                        if (appLogObserver != null) {
                            AppLog.removeDataObserver(appLogObserver);
                            appLogObserver = null;
                        }
                    }
                }

                @Override
                public void onIdLoaded(String did, String s, String s2) {
                    Log.e("RealNameManager", "onIdLoaded: did==" + did);
                    handleDid(did, callback);
                }

                // Here the new id is used rather than the old one. Both id callbacks go through
                // handleDid, so whichever first brings a non-empty id triggers the check.
                @Override
                public void onRemoteIdGet(boolean state, String did, String newDid, String bdDid, String ssid, String oldSsid, String newSsid) {
                    Log.e("RealNameManager", "onIdLoaded: newDid==" + newDid);
                    handleDid(newDid, callback);
                }

                @Override
                public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {

                }

                @Override
                public void onAbVidsChange(String s, String s1) {

                }

                @Override
                public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {

                }
            };

            AppLog.addDataObserver(appLogObserver);
        } else {
            deviceChecker.requestRealNameCheck(callback);
        }
    }

    /**
     * Reads the device real-name result written by saveRealNameInfo. An empty store or unparsable
     * JSON hands null to AntiAddictionResult.fromJson.
     */
    public AntiAddictionResult getAppLogRealNameInfo() {
        JSONObject object = null;
        String time = SdkConfigStore.getInstance().getRealNameInfo();

        try {
            object = TextUtils.isEmpty(time) ? null : new JSONObject(time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return AntiAddictionResult.fromJson(object);
    }

    public RealNameAuthListener getRealNameAuthListener() {
        return authCallback;
    }

    public AntiAddictionCallback getGlobalCallback() {
        return globalCallback;
    }

    /**
     * Starts the account-level flow. checkRealName calls it when real name is not required or the
     * user is already verified.
     */
    public void handleAccountAntiAddiction() {
        activityTracker.handleAntiAddi();
    }

    /**
     * In no-login mode this sends a device real-name request at once. Otherwise it schedules, or
     * runs, the login-based check in the checker's stopTimeCount.
     */
    public void init() {
        deviceChecker.onTimeCount22PointFinished();
    }

    /**
     * Delegates to the checker's stopTimeCount, the same routine init reaches in login mode.
     */
    public void onLoginFailed() {
        deviceChecker.stopTimeCount();
    }

    /**
     * Removes the checker's pending ten-minute delayed check and stops the account tracker's
     * timer. checkRealName calls this first so an earlier flow does not run beside the new one.
     */
    public void cancelPendingChecks() {
        deviceChecker.restartTimeCountTill22Hour2();
        activityTracker.stopTimeCount();
    }

    public void stopRealNameTracking() {
        activityTracker.stopCountdown();
    }

    /**
     * Stops, in turn, the pending delayed check with the account timer, then the device
     * countdowns, then the account countdown.
     */
    public void stopAntiAddiction() {
        cancelPendingChecks();
        stopDeviceCheck();
        stopRealNameTracking();
    }

    public void stopDeviceCheck() {
        deviceChecker.stopCountdown();
    }

    /**
     * 一个防沉迷倒计时结束（无论是否设置了全局回调）
     */
    void onCountFinished() {
        LogUtils.d("RealNameManager", "onCountFinished()");
    }

    /**
     * 回收类资源
     */
    void destroy() {
        ((Application) GameSdkManager.getInstance().getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        // After unregistering, the listener list is emptied. instance is not reset, so getInstance
        // keeps returning this controller.
        lifecycleListeners.clear();
    }

    /**
     * Publishes the current account as the lgsdk_header AppLog header. open_id is included only
     * for a user with a non-empty id, and is_adult is 1 or 0 (0 when there is no user). An
     * exception while building the header is only logged, and the report below is sent either way.
     */
    public void updateAppLogHeader() {
        try {
            User user = AccountManager.getInstance().getUser();

            JSONObject lgCustomerObject = new JSONObject();

            if (user != null && !TextUtils.isEmpty(user.open_id)) {
                lgCustomerObject.put("open_id", user.open_id);
            }

            lgCustomerObject.put("is_adult", user != null && user.is_adult ? 1 : 0);
            lgCustomerObject.put("local_app_id", GameSdkManager.getInstance().getLocalAppId());

            HashMap<String, Object> lgCustomerElement = new HashMap<>();
            lgCustomerElement.put("lgsdk_header", lgCustomerObject);

            AppLog.setHeaderInfo(lgCustomerElement);
        } catch (Exception e) {
            LogUtils.d("RealNameManager", "updateAppLogHeader() Exception:" + Log.getStackTraceString(e));
        }

        AntiAddictionReporter.report();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtils.d("RealNameManager", "onActivityDestroyed:countStart:"
                + "foreground:" + ForegroundChecker.isForeground(activity) + "name:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.d("RealNameManager", "onActivityResumed:countStart:"
                + ForegroundChecker.isForeground(activity) + "name:" + activity.getClass().getSimpleName());
        // Each listener, the device checker included, decides for itself whether to resume its
        // countdown.
        for (AntiAddictionListener inteface : lifecycleListeners) {
            if (inteface != null) {
                inteface.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtils.d("RealNameManager", "onActivityStopped:countStart:"
                + "foreground:" + ForegroundChecker.isForeground(activity) + "name:" + activity.getClass().getSimpleName());

        // Listeners use this to pause their countdown and persist the remaining time.
        for (AntiAddictionListener inteface : lifecycleListeners) {
            if (inteface != null) {
                inteface.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void realNameAuth(Activity activity, RealNameAuthListener callback) {
        // Stored before any check, so it can be read back later through getRealNameAuthListener.
        this.authCallback = callback;
        // In no-login mode the cached device result decides: a valid result stored for the current
        // device id fails with -5001, otherwise the screen opens. In login mode, no login fails
        // with -4001 and a verified account fails with -5001; only an unverified logged-in user
        // sees the screen.
        if (AccountManager.getInstance().isNoLoginMode()) {
            AntiAddictionResult result = getAppLogRealNameInfo();
            if (AppLog.getDid().equals(result.did) && result.realNameValid) {
                callback.onFail(new LGException(-5001, "当前用户已经实名，不需要再展示实名制弹窗"));
            } else {
                MobileActivity.start(activity, 17, null, false, null, true, 108);
            }
        } else {
            if (!AccountManager.getInstance().isLoggedIn()) {
                callback.onFail(new LGException(-4001, "请先登录"));
            } else {
                if (AccountManager.getInstance().isRealNameValidated()) {
                    callback.onFail(new LGException(-5001, "当前用户已经实名，不需要再展示实名制弹窗"));
                } else {
                    MobileActivity.start(activity, 17, null, false, null, true, 108);
                }
            }
        }
    }

    @Override
    public void setAntiAddictionGlobalCallback(AntiAddictionCallback callback) {
        // A null callback is rejected with an exception, so globalCallback is never set to null
        // here.
        if (callback == null) {
            throw new IllegalArgumentException("You must pass a non-empty realNameAuthGlobalCallback object.");
        }
        globalCallback = callback;
    }

    public DeviceAntiAddictionChecker getAntiAddictionHelper() {
        return deviceChecker;
    }

    public void setRealNameAuthListener(RealNameAuthListener callback) {
        this.authCallback = callback;
    }

    /**
     * The device checker moves from START to PAUSE when the app leaves the foreground, and back to
     * START when it returns.
     */
    enum CountState {START, PAUSE, FINISH;}

    public void trackActivity(Activity activity) {
        activityTracker.showRealNameGuide(activity);
    }

    /**
     * With a logged-in user the account tracker's record is returned; with no user, the device
     * record stored in SdkConfigStore.
     */
    public AntiAddictionInfo getAntiAddictionRecord() {
        if (AccountManager.getInstance().getUser() == null)
            return deviceChecker.getAntiAddictionRecord();
        else
            return activityTracker.getAntiAddictionRecord();
    }

    /**
     * Returns true when the real-name window was opened and false when the account flow started
     * instead. user is read directly, so it must not be null.
     */
    public boolean checkRealName(Context context, User user, Bundle extra, boolean fromLogin) {
        //清除本地已经走过的防沉迷逻辑
        cancelPendingChecks();
        // Device countdowns are stopped too, so after this call only the account-side flow can
        // run.
        deviceChecker.stopCountdown();

        boolean anti = false;
        // Guest logins use real-name type 102 and other logins use 101. Both windows are opened
        // with canUnClosed false.
        if (SdkConfigStore.getInstance().isRealNameRequired() && !user.is_identify_validated) {
            //开启实名 && 没有实名 ，展示实名制弹窗
            if (LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                openRealNameWindow(context, user, fromLogin, extra, false, 102);
            } else {
                openRealNameWindow(context, user, fromLogin, extra, false, 101);
            }
            anti = true;
        } else {
            //非强制实名，开启防沉迷
            handleAccountAntiAddiction();
        }
        return anti;
    }

    private void openRealNameWindow(Context context, User user, boolean fromLogin, Bundle
            extra, boolean canUnClosed, int realNameType) {
        // Inside MobileActivity the fragment is replaced in place; entries in extra are added
        // last, so they override the same keys. From any other context a new MobileActivity is
        // started in mode 17.
        if (context instanceof MobileActivity) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            bundle.putBoolean("can_not_closed", canUnClosed);
            bundle.putBoolean("from_login", fromLogin);
            bundle.putInt("real_name_type", realNameType);
            if (extra != null) {
                bundle.putAll(extra);
            }
            ((MobileActivity) context).replaceFragment(RealNameAuthFragment.newInstance(bundle));
        } else {
            MobileActivity.start(context, 17, user, true, extra, false, realNameType);
        }
    }

    /**
     * Only the device checker is told the result; the account tracker is not.
     */
    public void onRealNameResult(boolean resRealNameValid, boolean isAdult) {
        deviceChecker.onRealNameResult(resRealNameValid, isAdult);
    }

    /**
     * Persisted as JSON so getAppLogRealNameInfo and requestRealNameCheck can read it back for the
     * same device id.
     */
    public void saveRealNameInfo(AntiAddictionResult info) {
        SdkConfigStore.getInstance().saveRealNameInfo(info.toJson().toString());
        //向 app log 上传数据
        updateAppLogHeader();
    }

    /**
     * 添加 Activity 生命周期监听
     *
     * @param antiAddiction 监听对象
     */
    void addLifecycleListener(AntiAddictionListener antiAddiction) {
        // Duplicates are not checked, so adding the same listener twice delivers each event twice.
        if (antiAddiction != null) {
            lifecycleListeners.add(antiAddiction);
        }
    }

    /**
     * Set only while checkDeviceRealName waits for a device id; handleDid clears it after sending
     * the check.
     */
    private IDataObserver appLogObserver;


    /**
     * Implemented by the device checker to pause and resume its countdown.
     */
    public interface AntiAddictionListener {
        void onActivityStopped(Activity activity);

        void onActivityResumed(Activity activity);
    }


}
