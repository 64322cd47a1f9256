/*
 * Runs the device-level side of real-name checks and anti-addiction timing for the controller.
 * Requests go out through AntiAddictionNotifier and come back on a main-looper DelayHandler as
 * message 10 for success or 11 for failure. Each message carries either an anti-addiction info
 * object or a real-name check message, and handleMsg routes them. A real-name check with fromType
 * 101 answers the pending DeviceRealNameCallback, while other sources may open the real-name
 * screen or start the anti-addiction check. The inherited countdown state and remaining time are
 * paused and saved when the app goes to the background and resumed when it returns; in login mode
 * the first check is delayed ten minutes.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.realname.callback.DeviceRealNameCallback;
import com.ss.union.sdk.realname.message.RealNameCheckMessage;
import com.ss.union.sdk.realname.model.AntiAddictionInfo;
import com.ss.union.sdk.realname.model.AntiAddictionResult;
import com.ss.union.sdk.realname.service.AntiAddictionNotifier;

import app.account.core.AccountManager;

import org.json.JSONObject;

/**
 * 设备维度的防沉迷与实名校验
 */
public class DeviceAntiAddictionChecker extends BaseAntiAddiction implements DelayHandler.HandlerCallback, AntiAddictionController.AntiAddictionListener {
    /**
     * Set once the ten-minute delayed task has run, after which stopTimeCount acts at once instead
     * of scheduling again. Nothing in this class sets it back to false.
     */
    private boolean delayElapsed = false;

    /**
     * controller must be assigned before startCountRemainingTime, which registers this checker
     * through it.
     */
    DeviceAntiAddictionChecker(AntiAddictionController manager) {
        this.controller = manager;
        startCountRemainingTime();
    }

    /**
     * 初始化 handler、上下文与请求对象，并注册生命周期监听
     */
    private void startCountRemainingTime() {
        handler = new DelayHandler(Looper.getMainLooper(), this);
        context = GameSdkManager.getInstance().getContext();
        antiAddiManager = new AntiAddictionNotifier(context);
        // This is reached from the controller's constructor, so it relies on the controller's
        // listener list already being initialised.
        controller.addLifecycleListener(this);
    }

    @Override
    public void handleMsg(Message msg) {
        // The base class sees every message before this routing.
        super.handleMsg(msg);
        switch (msg.what) {
            case 10:
                //获取防沉迷信息成功
                if (msg.obj instanceof com.ss.union.sdk.realname.request.AntiAddictionInfo) {
                    com.ss.union.sdk.realname.request.AntiAddictionInfo info = (com.ss.union.sdk.realname.request.AntiAddictionInfo) msg.obj;
                    // Heartbeat responses are ignored for both outcomes. Only a regular request
                    // updates the stored config and starts checks.
                    if (!info.heartBeatRequest) {
                        handleAntiAddiInfoSuccess(info);
                    }
                } else if (msg.obj instanceof RealNameCheckMessage) {
                    //实名校验结果
                    RealNameCheckMessage message = (RealNameCheckMessage) msg.obj;

                    // The result is keyed to the current device id. Later requestRealNameCheck
                    // calls with the same id are then answered from storage without a request.
                    AntiAddictionResult info = new AntiAddictionResult();
                    info.did = AppLog.getDid();
                    info.realNameValid = message.realNameValid;
                    info.isAdult = message.isAdult;
                    LogUtils.d("DeviceAntiAddi", "handleDeviceRealNameCheck() " + info.toJson().toString());
                    // Saving also refreshes the AppLog header and reports.
                    AntiAddictionController.getInstance().saveRealNameInfo(info);

                    //成功，需要处理实名弹窗
                    handleRealNameCheckMessage(true, message);
                }
                break;
            case 11:
                //获取防沉迷信息失败
                if (msg.obj instanceof com.ss.union.sdk.realname.request.AntiAddictionInfo) {
                    com.ss.union.sdk.realname.request.AntiAddictionInfo info = (com.ss.union.sdk.realname.request.AntiAddictionInfo) msg.obj;

                    if (!info.heartBeatRequest) {
                        handleAntiAddiInfoFail(info);
                    }

                } else if (msg.obj instanceof RealNameCheckMessage) {
                    //实名校验结果
                    RealNameCheckMessage message = (RealNameCheckMessage) msg.obj;
                    // On failure nothing is stored, so the next requestRealNameCheck sends a fresh
                    // request.
                    handleRealNameCheckMessage(false, message);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Holds one callback at a time. A new requestRealNameCheck replaces an unanswered one, and the
     * field is cleared once it is answered.
     */
    private DeviceRealNameCallback pendingCallback;

    /**
     * 移除 10 分钟延时实名任务
     */
    protected void restartTimeCountTill22Hour2() {
        // Only the ten-minute delayed check is removed here; stopCountdown removes the countdown
        // runnables.
        if (delay10MinRunnable != null) {
            LogUtils.d("DeviceAntiAddi", "removeDelay10MinRunnable:" + delay10MinRunnable);
            handler.removeCallbacks(delay10MinRunnable);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        LogUtils.d("DeviceAntiAddi", "onActivityResumed:countStart:" + countState + ",foreground:" + ForegroundChecker.isForeground(activity));
        //当app是切到前台后
        if (ForegroundChecker.isForeground(activity) && countState == AntiAddictionController.CountState.PAUSE) {
            // Only a paused count resumes; the count runnable restarts after one second.
            handler.postDelayed(countRunnable, 1000);
            countState = AntiAddictionController.CountState.START;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        LogUtils.d("DeviceAntiAddi", "onActivityStopped:countStart:" + countState + ",foreground:" + ForegroundChecker.isForeground(activity));
        //当app是切到后台后
        if (!ForegroundChecker.isForeground(activity) && countState == AntiAddictionController.CountState.START) {
            handler.removeCallbacks(countRunnable);
            countState = AntiAddictionController.CountState.PAUSE;

            // The remaining time is stored so it survives a restart; getRemainingTime reads it
            // back in minutes. For example, 5400 s remaining and 900 s elapsed store 75.
            AntiAddictionInfo info = getAntiAddictionRecord();
            remainingTime -= elapsedTime;
            // Resetting it stops the same elapsed seconds from being subtracted again on the next
            // stop.
            elapsedTime = 0;
            info.remainingTime = remainingTime / 60;
            SdkConfigStore.getInstance().saveAntiAddictionInfo(info.toJson().toString());
        }
    }

    /**
     * A null callback throws. If the stored result belongs to the current device id, the callback
     * is answered at once and cleared. Otherwise a fromType 101 request is sent, and
     * handleRealNameCheckMessage answers it later.
     */
    void requestRealNameCheck(DeviceRealNameCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("You must pass a non-empty LGCheckDeviceRealNameCallback object.");
        }
        this.pendingCallback = callback;

        AntiAddictionResult result = controller.getAppLogRealNameInfo();
        if (AppLog.getDid().equals(result.did)) {
            pendingCallback.onSuc(result.realNameValid, result.isAdult);
            pendingCallback = null;
        } else {
            sendRealNameCheckRequest(101);
        }
    }

    /**
     * @param fromType 实名校验的来源
     */
    private void sendRealNameCheckRequest(int fromType) {
        LogUtils.d("DeviceAntiAddi", "realNameCheck() device: checkFromType:" + fromType);
        RealNameCheckMessage message = new RealNameCheckMessage();
        message.fromType = fromType;
        antiAddiManager.sendRequest(handler, message);
    }

    /**
     * 获取剩余时间
     */
    @Override
    protected int getRemainingTime() {
        // The record holds minutes, so a 75 saved by onActivityStopped comes back as 75; -1 is
        // read as no record.
        int minutes = getAntiAddictionRecord().remainingTime;
        //没有记录时默认 90 分钟
        if (minutes == -1) {
            minutes = 90;
        }
        return minutes;
    }

    /**
     * @param realNameCheck 实名校验请求是否成功
     */
    private void handleRealNameCheckMessage(boolean realNameCheck, RealNameCheckMessage message) {
        // fromType 101 comes from requestRealNameCheck, so only its callback is answered. For
        // other sources, such as the start-up 102 check: a verified adult stops here; an
        // unverified device opens the real-name screen when the window is enabled; any other case
        // goes to onRealNameResult.
        if (101 == message.fromType) {
            if (pendingCallback != null) {
                if (realNameCheck) {
                    pendingCallback.onSuc(message.realNameValid, message.isAdult);
                } else {
                    pendingCallback.onFail(message.errorCode, message.errorMsg);
                }
                pendingCallback = null;
            }
        } else {
            if (!message.realNameValid || !message.isAdult) {
                //未实名且开启实名弹窗时显示实名弹窗
                if (!message.realNameValid && SdkConfigStore.getInstance().isRealNameWindowEnabled()) {
                    onCountRemainingFinished();
                    LogUtils.d("DeviceAntiAddi", "handleRealNameCheckResult() showRealNameWindow");
                } else {
                    onRealNameResult(message.realNameValid, message.isAdult);
                }
            } else {
                LogUtils.d("DeviceAntiAddi", "handleRealNameCheckResult() realname valid, isadult true. return ");
            }
        }
    }

    /**
     * 实名结果
     *
     * @param resRealNameValid 是否实名
     * @param isAdult          是否成年
     */
    void onRealNameResult(boolean resRealNameValid, boolean isAdult) {
        LogUtils.d("DeviceAntiAddi", "handleAntiAddi()，resRealNameValid:" + resRealNameValid + ",isAdult:" + isAdult);
        // Both flags are only logged; the inherited checkAntiAddiction does the work.
        checkAntiAddiction();
    }

    /**
     * 处理获取防沉迷信息失败
     *
     * @param info 防沉迷信息
     */
    private void handleAntiAddiInfoFail(com.ss.union.sdk.realname.request.AntiAddictionInfo info) {
        LogUtils.d("DeviceAntiAddi", "handleGetAntiAddiInfoFail()");

        // On failure the previously stored record decides whether anti-addiction is on. Checks
        // then run with the response's server time.
        AntiAddictionInfo record = getAntiAddictionRecord();

        if (!record.isAntiEnable()) {
            LogUtils.d("DeviceAntiAddi", "handleGetAntiAddiInfoFail() antiEnable：false");
        } else {
            handleAntiAddiCheck(info.serverTime);
            startTeenageAntiAddiCount();
        }
    }

    /**
     * 处理获取防沉迷信息成功
     *
     * @param info 防沉迷信息
     */
    private void handleAntiAddiInfoSuccess(com.ss.union.sdk.realname.request.AntiAddictionInfo info) {
        LogUtils.d("DeviceAntiAddi", "handleGetAntiAddiInfoSuc()");

        //保存防沉迷配置
        AntiAddictionInfo result = new AntiAddictionInfo();
        result.remainingTime = info.remainingTime;
        result.id = AppLog.getDid();
        result.forceRealName = info.forceRealName;
        LogUtils.d("DeviceAntiAddi", "handle AntiAddictionInfo:" + result.toJson().toString());
        SdkConfigStore.getInstance().saveAntiAddictionInfo(result.toJson().toString());

        if (!info.isAntiEnable()) {
            LogUtils.d("DeviceAntiAddi", "handleGetAntiAddiInfoSuc() antiEnable：false");
        } else {
            handleAntiAddiCheck(info.serverTime);
            startTeenageAntiAddiCount();
        }
    }

    /**
     * 展示实名弹窗
     */
    private void onCountRemainingFinished() {
        // Opens MobileActivity in mode 17 with real-name type 100, with no user and no extra
        // bundle.
        MobileActivity.start(context, 17, null, false, null, false, 100);
    }

    /**
     * 处理防沉迷逻辑
     */
    private void handleAntiAddiCheck(long serverTime) {
        //每次进行反防沉迷检测，倒计时开始的标识变量设置为未开始
        till22PointShowing = false;

        // Only minors are restricted; an adult result returns without a countdown. A minor is
        // checked against the unverified or the minor 22-to-8 setting, depending on verification.
        // When play in that window is not allowed, the till-22 countdown starts from the server
        // time.
        AntiAddictionResult info = controller.getAppLogRealNameInfo();
        if (!info.isAdult) {
            //未成年
            boolean canPlayIn22To8 = false;
            if (!info.realNameValid) {
                //未实名状态
                LogUtils.d("DeviceAntiAddi", "handleRealNameCheckResult() realname false, isadult false");
                canPlayIn22To8 = SdkConfigStore.getInstance().canUnverifiedPlayIn22To8();
            } else {
                //实名成功状态、非成年
                LogUtils.d("DeviceAntiAddi", "handleRealNameCheckResult() realname true, isadult false");
                canPlayIn22To8 = SdkConfigStore.getInstance().canMinorPlayIn22To8();
            }
            LogUtils.d("DeviceAntiAddi", "handleRealNameCheckResult() realname false, device CanPlayIn22To8：" + canPlayIn22To8);

            if (!canPlayIn22To8) {
                //不能玩
                startTimeCountTill22Point2(serverTime);
            }
        }
    }

    /**
     * 实名悬浮窗
     *
     * @param realNameValid 是否实名
     * @param isAdul        是否成年
     */
    @Override
    public void openRealNameDialog(Context context, boolean realNameValid, boolean isAdul) {
        // Four outcomes: 201 verified adult, 202 verified minor, 203 unverified with forceRealName
        // set in the stored record, 204 unverified otherwise.
        if (realNameValid) {
            if (isAdul) {
                //成年
                MobileActivity.start(context, 201);
            } else {
                MobileActivity.start(context, 202);
            }

        } else {
            if (getAntiAddictionRecord().forceRealName) {
                MobileActivity.start(context, 203);
            } else {
                MobileActivity.start(context, 204);
            }
        }
    }

    @Override
    protected AntiAddictionInfo getAntiAddictionRecord() {
        // An empty store or a parse error leaves the default-constructed record in place instead
        // of throwing.
        JSONObject object = null;
        AntiAddictionInfo info = new AntiAddictionInfo();
        String time = SdkConfigStore.getInstance().getAntiAddictionInfo();
        try {
            object = TextUtils.isEmpty(time) ? null : new JSONObject(time);
            if (object != null) {
                info = AntiAddictionInfo.fromJson(object);
            }
        } catch (Exception e) {
            LogUtils.e("DeviceAntiAddi", "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return info;
    }

    /**
     * 检查是否需要实名，首次进入时延时 10 分钟后再进行实名判断
     */
    void stopTimeCount() {
        // Does nothing in no-login mode. Without a user, the task sends a fromType 102 request;
        // with a user, it runs checkRealName. The first call waits 600000 ms (ten minutes), and
        // later calls act at once. The delayed task sets delayElapsed, then stops if
        // GameSdkManager reports a login callback.
        if (!AccountManager.getInstance().isNoLoginMode()) {
            // Final so the runnable can capture it. The task uses the user present when it was
            // scheduled, not when it runs.
            final User user = AccountManager.getInstance().getUser();
            if (user == null) {
                //未登陆
                if (delayElapsed) {
                    sendRealNameCheckRequest(102);
                } else {
                    // Kept in the inherited field so restartTimeCountTill22Hour2 can cancel it. A
                    // second call before it runs overwrites the field and posts another task.
                    delay10MinRunnable = new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("DeviceAntiAddi", "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                            delayElapsed = true;
                            if (GameSdkManager.getInstance().hasLoginCallback()) {
                                return;
                            }
                            sendRealNameCheckRequest(102);
                        }
                    };

                    handler.postDelayed(delay10MinRunnable, 600000L);

                    LogUtils.d("DeviceAntiAddi", "handleDeviceRealNameCheck() handle use login but login fail delay 10 minutes");
                }

            } else {
                //已登录
                if (delayElapsed) {
                    AntiAddictionController.getInstance().checkRealName(context, user, null, false);
                } else {
                    delay10MinRunnable = new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("DeviceAntiAddi", "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                            delayElapsed = true;
                            if (GameSdkManager.getInstance().hasLoginCallback()) {
                                return;
                            }
                            AntiAddictionController.getInstance().checkRealName(context, user, null, false);
                        }
                    };
                    handler.postDelayed(delay10MinRunnable, 600000L);
                    LogUtils.d("DeviceAntiAddi", "handleDeviceRealNameCheck() handle already login but no auto login delay 10 minutes");
                }
            }
        }
    }


    /**
     * 设备实名校验入口
     */
    void onTimeCount22PointFinished() {
        // Unlike login mode, this request goes out without the ten-minute wait.
        if (AccountManager.getInstance().isNoLoginMode()) {
            LogUtils.d("DeviceAntiAddi", "handleDeviceRealNameCheck() handle no use login");
            sendRealNameCheckRequest(102);
        } else {
            stopTimeCount();
        }
    }

    /**
     * 防沉迷停止倒计时
     */
    @Override
    protected void stopCountdown() {
        // Both the countdown and the till-22 runnables are removed; countState is left unchanged.
        LogUtils.d("DeviceAntiAddi", "stop()");
        if (countRunnable != null) {
            handler.removeCallbacks(countRunnable);
        }
        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

}
