/*
 * Shared timing logic for anti-addiction checkers. Subclasses supply the remaining minutes, the
 * stored record and how to stop their countdowns. The base runs two timers on the main-thread
 * handler. A once-per-second countdown of play time ends with errno -5001 or -5004 to the global
 * callback. A single delayed runnable at 22 o'clock ends with errno -5002. On the first check, no
 * time left or an hour outside 8–22 opens a real-name or notice page instead of a timer. The flags
 * firstCountCheck, firstTill22PointCheck and till22PointShowing stop those prompts repeating and
 * keep the two timers apart.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.realname.model.AntiAddictionResult;
import com.ss.union.sdk.realname.request.AntiAddictionInfo;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;
import com.ss.union.sdk.realname.service.AntiAddictionNotifier;
import com.ss.union.sdk.realname.result.AntiAddictionCallbackResult;

import app.account.core.AccountManager;

import java.util.Calendar;

/**
 * 基础防沉迷服务逻辑
 */
public abstract class BaseAntiAddiction implements DelayHandler.HandlerCallback, AntiAddictionController.AntiAddictionListener {
    /**
     * sdk上下文环境
     */
    protected Context context;
    /**
     * 主线程handler，用于计时和处理防沉迷信息的返回结果
     */
    protected DelayHandler handler;

    /**
     * 当前账号用户信息
     */
    protected User currentUser;
    /**
     * 防沉迷信息请求
     */
    AntiAddictionNotifier antiAddiManager;
    /**
     * Seconds of the current countdown, set to getRemainingTime() * 60 when counting starts.
     * Subclasses subtract elapsedTime from it when pausing.
     */
    int remainingTime;
    /**
     * Seconds ticked since the countdown started or last paused. countRunnable compares it against
     * remainingTime.
     */
    int elapsedTime;
    /**
     * Created once on first start and reused, so removeCallbacks can always find the posted
     * instance.
     */
    Runnable countRunnable;
    /**
     * START while ticks are scheduled, PAUSE while in the background, FINISH once time ran out.
     */
    AntiAddictionController.CountState countState;
    AntiAddictionController controller;
    /**
     * Created once and rescheduled on every later check, so at most one instance is ever posted.
     */
    Runnable till22PointRunnable;

    Runnable delay10MinRunnable;
    /**
     * Milliseconds when the app last went to the background. It stays 0 until then, so
     * onActivityResumed sends no heartbeat before the first stop.
     */
    private long lastStopTime;
    /**
     * State of the 22 o'clock timer. It is null before its first start, and FINISH only after the
     * timer fired while the app was in the foreground.
     */
    private AntiAddictionController.CountState lastState;
    /**
     * The zero-time prompt appears once per user. With no user this stays true, so a later
     * zero-time check can prompt again.
     */
    private boolean firstCountCheck = true;
    private boolean firstTill22PointCheck = true;
    /**
     * When true, startCountRemainingTime starts no countdown. It is set when the night prompt
     * shows, when 22 o'clock has already passed, or when the night runnable fires.
     */
    boolean till22PointShowing = false;

    /**
     * 到22点的倒计时结束，应用在前台时通知CP
     */
    private void onTimeCount22PointFinished() {
        LogUtils.debug("BaseAntiAddi", "handleTimeCount22PointFinished()");
        // When the app is in the background, nothing is reported and lastState stays START. The
        // next resume then sends a heartbeat request, whose reply runs the check again.
        if (ForegroundChecker.isForeground(context)) {
            LogUtils.debug("BaseAntiAddi", "handleTimeCount22PointFinished() CountDownState finish. and callback to CP ");
            if (controller.globalCallback != null) {
                AntiAddictionCallbackResult result = new AntiAddictionCallbackResult();
                result.setErrno(-5002);
                result.exitApp = false;
                controller.globalCallback.onTriggerAntiAddiction(result);
                AntiAddictionReporter.report();
            }
            lastState = AntiAddictionController.CountState.FINISH;
        }
    }

    /**
     * 暂停到22点的倒计时
     */
    private void pauseTimeCountTill22Point() {
        handler.removeCallbacks(till22PointRunnable);
        lastState = AntiAddictionController.CountState.PAUSE;
    }

    /**
     * 暂停到22点的倒计时，并重新请求防沉迷信息
     */
    private void restartTimeCountTill22Hour2() {
        pauseTimeCountTill22Point();
        // Message 101 comes back to handleMsg as a heartbeat request. That reply reschedules this
        // timer through startTimeCountTill22Point2.
        handler.sendEmptyMessage(101);
    }

    /**
     * 开启剩余时间倒计时，单位秒 = getRemainingTime * 60
     */
    private void startCountRemainingTime() {
        // remainingTime is updated even when the method then returns early; for example, 90
        // minutes becomes 5400 seconds.
        this.remainingTime = getRemainingTime() * 60;
        LogUtils.debug("BaseAntiAddi", "startCountRemainingTime() remainingTime:" + remainingTime + ",till22PointShowing:" + till22PointShowing);
        if (till22PointShowing) {
            LogUtils.debug("BaseAntiAddi", "startCountRemainingTime() till22PointShowing true return .");
            return;
        }

        // Zero time on the first check opens a page instead of starting a countdown that would end
        // at once.
        if (firstCountCheck && remainingTime == 0) {
            LogUtils.debug("BaseAntiAddi", "启动 剩余时间为0->优先引导去实名，实名完成之后 再展示防沉迷弹窗");
            User user = currentUser;
            if (user == null) {
                // With no user, the device real-name result decides the branch. An unverified
                // device that may not skip opens page 17 with type 105; any other case calls
                // openRealNameDialog, which does nothing in this class.
                AntiAddictionResult result = controller.getAppLogRealNameInfo();
                if(!result.realNameValid && !SdkConfigStore.getInstance().canSkipDeviceRealName()) {
                    //未实名，弹出实名页面
                    MobileActivity.start(context,
                            17,
                            null, false,
                            null, false, 105);
                } else {
                    openRealNameDialog(this.context, false ,result.realNameValid);
                }


            } else if (!user.is_identify_validated && !SdkConfigStore.getInstance().canSkipRealName()) {
                //未实名
                if (LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.login_type)) {
                    MobileActivity.start(context, 17, null, false, null, false, 104);
                } else {
                    MobileActivity.start(context, 17, null, false, null, false, 105);
                }


            } else {
                // Otherwise an unverified guest gets page 206, and anyone else gets 203 or 204
                // depending on the stored record's limited flag.
                if (!currentUser.is_identify_validated && LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.login_type)) {
                    openMobilePage(context, 206);
                } else {
                    com.ss.union.sdk.realname.model.AntiAddictionInfo record = getAntiAddictionRecord();
                    if (record.limited) {
                        openMobilePage(context, 203);
                    } else {
                        openMobilePage(context, 204);
                    }
                }
            }

            // Only a signed-in user clears the flag, so device-only sessions may prompt again.
            if (user != null) {
                firstCountCheck = false;
            }
        } else {
            if (countRunnable == null) {
                // Each tick adds one second and reposts itself until elapsedTime reaches
                // remainingTime. For example, 3 seconds finishes on the third tick. A later check
                // with 0 seconds finishes on the first tick, since 1 >= 0.
                countRunnable = new Runnable() {
                    @Override
                    public void run() {
                        elapsedTime++;
                        if (elapsedTime >= remainingTime) {
                            onCountRemainingFinished();
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
            }
            // Resetting to 0 makes a restart count the full remainingTime again.
            elapsedTime = 0;
            firstCountCheck = false;
            countState = AntiAddictionController.CountState.START;
            handler.postDelayed(countRunnable, 1000);

        }
    }

    protected void openMobilePage(Context context, int pageType) {
    }

    public void openRealNameDialog(Context context, boolean fromTimer, boolean realNameDone) {

    }

    /**
     * 倒计时结束
     */
    private void onCountRemainingFinished() {
        // The errno is -5004 for an unverified guest and -5001 for anyone else. The controller is
        // told the count finished and the state becomes FINISH even when no global callback is
        // set.
        LogUtils.debug("BaseAntiAddi", "startCountRemainingTime() CountDownState finish. and callback to CP ");
        // The device checker's countdown has no user of its own: the player's account when time is up.
        User user = currentUser != null ? currentUser : AccountManager.getInstance().getUser();
        if (controller.globalCallback != null) {
            AntiAddictionCallbackResult result = new AntiAddictionCallbackResult();
            result.exitApp = false;
            if (user != null && !user.is_identify_validated && LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                result.setErrno(-5004);
            } else {
                result.setErrno(-5001);
            }
            controller.globalCallback.onTriggerAntiAddiction(result);
            AntiAddictionReporter.report();
        }
        controller.onCountFinished();
        countState = AntiAddictionController.CountState.FINISH;
    }


    /**
     * 未成年人的防沉迷计时
     */
    void startTeenageAntiAddiCount() {
        // The minor and guest paths both run the same startCountRemainingTime and differ only in
        // their log line.
        LogUtils.debug("BaseAntiAddi", "startTeenageAntiAddiCount()");
        startCountRemainingTime();
    }

    /**
     * 游客的防沉迷计时
     */
    void startGuestAntiAddiCount() {
        LogUtils.debug("BaseAntiAddi", "startGuestAntiAddiCount()");
        startCountRemainingTime();
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 10 checks the reply's enable flag, and message 11 checks the controller's stored
        // record. Either path stops anti-addiction when disabled, and restarts the 22 o'clock
        // timer for heartbeat replies that are still enabled. Message 101 sends a heartbeat
        // request.
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof AntiAddictionInfo) {
                    final AntiAddictionInfo info = (AntiAddictionInfo) msg.obj;
                    if (!info.isAntiEnable()) {
                        LogUtils.debug("BaseAntiAddi", "MSG_OK handleAntiAddiInfo() antiEnable：" + false);
                        AntiAddictionController.getInstance().stopAntiAddiction();
                    } else {
                        if (info.heartBeatRequest) {
                            startTimeCountTill22Point2(info.serverTime);
                        }
                    }
                }
                break;
            case 11:
                if (msg.obj instanceof AntiAddictionInfo) {
                    final AntiAddictionInfo info = (AntiAddictionInfo) msg.obj;
                    if (!AntiAddictionController.getInstance().getAntiAddictionRecord().isAntiEnable()) {
                        LogUtils.debug("BaseAntiAddi", "MSG_ERROR handleAntiAddiInfo() antiEnable：" + false);
                        AntiAddictionController.getInstance().stopAntiAddiction();
                    } else {
                        if (info.heartBeatRequest) {
                            startTimeCountTill22Point2(info.serverTime);
                        }
                    }
                }
                break;
            case 101:
                LogUtils.debug("BaseAntiAddi", "MSG_CHECK_ANTI_ADDI_INFO");
                requestAntiAddictionInfo(true);
                break;

        }
    }


    @Override
    public void onActivityResumed(Activity act) {
        //回到前台后重新检查防沉迷信息
        if (ForegroundChecker.isForeground(act)) {
            // A heartbeat is requested only while the night timer has started and not finished in
            // the foreground, and only after a background stop recorded lastStopTime.
            if (lastState != null && lastState != AntiAddictionController.CountState.FINISH) {
                if (lastStopTime != 0 && System.currentTimeMillis() - lastStopTime > 0) {
                    LogUtils.debug("BaseAntiAddi", "onActivityResumed() restartTimeCountTill22Hour();");
                    restartTimeCountTill22Hour2();
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity act) {
        boolean checkCurAppForeGround = ForegroundChecker.isForeground(act);
        LogUtils.debug("BaseAntiAddi", "onActivityStopped：checkCurAppForeGround：" + checkCurAppForeGround);
        if (!checkCurAppForeGround) {
            LogUtils.debug("BaseAntiAddi", "onActivityStopped()");
            // Recorded only when the app as a whole left the foreground, not when switching
            // between its own activities.
            lastStopTime = System.currentTimeMillis();
        }
    }

    /**
     * 计算距离22点的剩余时间（毫秒），不在8点到22点之间时为0
     */
    public static long remainTimeTill22Point2(long serverTime) {
        // Uses the device's default time zone. At 21:30:15 the sum is (22-21-1)*3600 +
        // (60-30-1)*60 + (60-15) = 1785 seconds, or 1,785,000 ms. Any hour before 8 or from 22 on
        // gives 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        LogUtils.debug("BaseAntiAddi", "cur time hour:" + hour + ",:" + minute + ",:" + second);
        long remainTotalTime = 0;
        if (hour >= 8 && hour < 22) {
            remainTotalTime += (22 - hour - 1) * 60 * 60 + (60 - minute - 1) * 60 + (60 - second);
        }

        remainTotalTime *= 1000;
        LogUtils.debug("BaseAntiAddi", "remainTimeTill22Point() remainTotalTime:" + remainTotalTime);
        return remainTotalTime;
    }

    /**
     * 开启到22点的倒计时
     *
     * @param localServerTime 服务器时间（秒），为0时使用本地时间
     */
    void startTimeCountTill22Point2(long localServerTime) {
        LogUtils.debug("BaseAntiAddi", "startTimeCountTill22Point() serverTime:" + localServerTime);
        // Server seconds become milliseconds. A server time of 0 stays 0 and is replaced by the
        // device clock below.
        localServerTime = localServerTime * 1000;

        if (localServerTime == 0) {
            localServerTime = System.currentTimeMillis();
        }


        //距离22点的剩余时间
        long remainingTillTime = remainTimeTill22Point2(localServerTime);

        // The first check outside 8–22 shows a prompt instead of a timer. It also stops the other
        // countdowns and marks the night prompt as showing, so startCountRemainingTime returns
        // early.
        if (firstTill22PointCheck && remainingTillTime == 0) {
            // With no user, the device real-name result again picks between page 17, type 107, and
            // openRealNameDialog with fromTimer true.
            if (currentUser == null) {
                LogUtils.debug("BaseAntiAddi", "startTimeCountTill22Point()  user == null, firstTill22PointCheck:" + firstTill22PointCheck);
                //用户未登录
                AntiAddictionResult result = controller.getAppLogRealNameInfo();
                if(!result.realNameValid && !SdkConfigStore.getInstance().canSkipDeviceRealName()) {
                    //未实名，弹出实名页面
                    MobileActivity.start(context,
                            17,
                            null, false,
                            null, false, 107);
                } else {
                    openRealNameDialog(this.context, true, result.realNameValid);
                }

            } else {
                LogUtils.debug("BaseAntiAddi", "startTimeCountTill22Point()  user != null, firstTill22PointCheck:" + firstTill22PointCheck);
                // A signed-in unverified user who may not skip gets page 17, type 107. Everyone
                // else gets page 201, and both branches of each check open the same page.
                if (!currentUser.is_identify_validated && !SdkConfigStore.getInstance().canSkipRealName()) {
                    //未实名
                    if (LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.login_type)) {
                        MobileActivity.start(context, 17, null, false, null, false, 107);
                    } else {
                        MobileActivity.start(context, 17, null, false, null, false, 107);
                    }
                } else {

                    if (LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.login_type)) {
                        openMobilePage(context, 201);
                    } else {
                        openMobilePage(context, 201);
                    }
                }
            }

            // Cancels any running play-time countdown. The flags set next keep
            // startCountRemainingTime from starting a new one.
            stopCountdown();
            firstTill22PointCheck = false;
            till22PointShowing = true;//防止多次弹出
            firstCountCheck = false;
        } else {
            //如果不是第一次检测，那么需要开启倒计时
            if (remainingTillTime == 0) {
                //防止起一个handler重复展示的
                till22PointShowing = true;
            }

            // When 22 o'clock has already passed, remainingTillTime is 0, so the runnable fires at
            // once and reports -5002 if the app is in the foreground.
            if (till22PointRunnable == null) {
                till22PointRunnable = new Runnable() {
                    @Override
                    public void run() {
                        till22PointShowing = true;
                        onTimeCount22PointFinished();
                    }
                };
            }

            firstTill22PointCheck = false;
            // A later response reschedules the one runnable instead of posting it a second time.
            handler.removeCallbacks(till22PointRunnable);
            handler.postDelayed(till22PointRunnable, remainingTillTime);
            // START lets a later resume send a heartbeat request that checks the time again.
            lastState = AntiAddictionController.CountState.START;
        }
    }

    /**
     * A logged-in user sends an ACCOUNT request with token and open id. Anyone else sends a DEVICE
     * request. The handler is passed so replies come back as messages.
     */
    private void requestAntiAddictionInfo(boolean heartBeatRequest) {
        LogUtils.debug("BaseAntiAddi", "getAntiAddictionInfo() :heartBeatRequest :" + heartBeatRequest);
        AntiAddictionInfo antiAddictionInfo = new AntiAddictionInfo();
        antiAddictionInfo.heartBeatRequest = heartBeatRequest;
        User user = AccountManager.getInstance().getUser();
        if (user != null && user.mIsLogin) {
            antiAddictionInfo.token = user.token;
            antiAddictionInfo.openId = user.open_id;
            antiAddictionInfo.infoSource = AntiAddictionInfo.InfoSource.ACCOUNT;
        } else {
            antiAddictionInfo.infoSource = AntiAddictionInfo.InfoSource.DEVICE;
        }
        antiAddiManager.requestInfo(handler, antiAddictionInfo);
    }

    void checkAntiAddiction() {
        // Sends a non-heartbeat request, so subclasses handle the reply as a full check rather
        // than just a night-timer refresh.
        requestAntiAddictionInfo(false);
    }

    /**
     * Minutes of play left, which startCountRemainingTime multiplies by 60.
     */
    protected abstract int getRemainingTime();

    protected abstract com.ss.union.sdk.realname.model.AntiAddictionInfo getAntiAddictionRecord();

    /**
     * Must cancel the subclass's pending countdown runnables; the base calls it when the night
     * prompt takes over.
     */
    protected abstract void stopCountdown();
}
