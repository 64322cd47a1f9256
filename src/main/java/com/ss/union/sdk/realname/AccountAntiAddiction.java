/*
 * Runs anti-addiction checks for the signed-in account. Unless the user is a verified adult, it
 * asks for anti-addiction info and gets the reply as messages on a main-thread handler. Message 10
 * uses the reply's own enable flag, and message 11 uses the stored record instead. Heartbeat
 * replies are left to the base class. Other replies save a record to SdkConfigStore, then start
 * the guest or minor countdown, and the 22 o'clock countdown too where night play is not allowed.
 * The stored record also gives the remaining minutes, and when the app goes to the background, the
 * time left is written back into it.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.DelayHandler;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.LogUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.fragment.RealNameAuthFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.realname.request.AntiAddictionInfo;
import com.ss.union.sdk.realname.service.AntiAddictionNotifier;

import org.json.JSONObject;

import app.account.core.AccountManager;

public class AccountAntiAddiction extends BaseAntiAddiction {

    /**
     * 账号的防沉迷
     */
    AccountAntiAddiction(AntiAddictionController controller) {
        // The controller is assigned before init, because init registers this object with it as a
        // lifecycle listener.
        this.controller = controller;
        init();
    }

    private void init() {
        // The handler runs on the main looper and gets this object as its callback, so replies and
        // every countdown tick run on the main thread.
        handler = new DelayHandler(Looper.getMainLooper(), this);
        context = GameSdkManager.getInstance().getContext();
        // The base class's requestAntiAddictionInfo uses this notifier and passes it the handler,
        // so replies come back through handleMsg.
        antiAddiManager = new AntiAddictionNotifier(context);
        controller.addLifecycleListener(this);
    }

    /**
     * Turns the request-side info into the stored model record. Its id is the open id for
     * account-sourced replies, or the AppLog device id otherwise. The record is saved before the
     * enable flag is checked, so getAntiAddictionRecord sees it whatever the flag says.
     */
    private void handleAntiAddiInfo(final AntiAddictionInfo info) {
        com.ss.union.sdk.realname.model.AntiAddictionInfo antiAddictionInfo = new com.ss.union.sdk.realname.model.AntiAddictionInfo();
        antiAddictionInfo.remainingTime = info.remainingTime;
        antiAddictionInfo.limited = info.limited;

        // requestAntiAddictionInfo sets the ACCOUNT source only when a logged-in user exists.
        if (info.infoSource == AntiAddictionInfo.InfoSource.ACCOUNT) {
            antiAddictionInfo.id = info.openId;
        } else {
            String didStr = AppLog.getDid();
            antiAddictionInfo.id = didStr;
        }
        LogUtils.debug("AccountAntiAddi", "handle AntiAddictionInfo:" + antiAddictionInfo.toJson().toString());

        //存储防沉迷信息
        SdkConfigStore.getInstance().saveAntiAddictionInfo(antiAddictionInfo.toJson().toString());

        boolean antiEnable = info.isAntiEnable();

        if (!antiEnable) {
            //防沉迷关闭
            LogUtils.debug("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：" + antiEnable);
        } else {
            handleAccountAntiAddiInfo(info);
        }

    }

    /**
     * Does nothing without a user. An unverified guest gets the guest countdown. Any other user
     * who is not adult gets the minor countdown, whether verified or not. Adults who are not
     * guests start no timer here.
     */
    private void handleAccountAntiAddiInfo(AntiAddictionInfo info) {
        User user = AccountManager.getInstance().getUser();
        if (null == user) {
            return;
        }

        //已经登录
        if (!user.is_identify_validated && LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
            startGuestAntiAddiCount();
        } else {
            if (!user.is_adult) {
                // This is cleared so the countdown below is not blocked by an earlier night
                // prompt.
                till22PointShowing = false;
                boolean canPlayIn22To8;
                if (!user.is_identify_validated) {
                    // Unverified and verified minors read separate night-play settings.
                    canPlayIn22To8 = SdkConfigStore.getInstance().canUnverifiedPlayIn22To8();
                } else {
                    canPlayIn22To8 = SdkConfigStore.getInstance().canMinorPlayIn22To8();
                }

                LogUtils.debug("AccountAntiAddi", "handleRealNameCheckResult() realname false, account CanPlayIn22To8：" + canPlayIn22To8);
                // The night timer starts before the countdown on purpose. If it finds the hour
                // outside 8–22, it sets till22PointShowing, and startTeenageAntiAddiCount then
                // returns without a timer.
                if (!canPlayIn22To8) {
                    //夜间限制休息
                    startTimeCountTill22Point2(info.serverTime);
                }

                startTeenageAntiAddiCount();
            }
        }
    }

    //请求出错时，按本地的防沉迷记录处理
    private void handleRealNameCheck(AntiAddictionInfo info) {
        // On message 11 the enable decision comes from the stored record, not from the reply. The
        // reply is still passed on for its server time.
        com.ss.union.sdk.realname.model.AntiAddictionInfo record = getAntiAddictionRecord();
        if (!record.isAntiEnable()) {
            LogUtils.debug("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：" + false);
        } else {
            handleAccountAntiAddiInfo(info);
        }
    }

    /**
     * 已实名且成年的用户不用检查防沉迷信息
     */
    void handleAntiAddi() {
        // Stored in currentUser because getRemainingTime and the base-class prompts read it
        // later. Nothing happens without a user.
        currentUser = AccountManager.getInstance().getUser();
        if (currentUser != null) {
            if (currentUser.is_identify_validated && currentUser.is_adult) {
                LogUtils.debug("AccountAntiAddi", "handleAntiAddi() real name valid and adult true return .");
            } else {
                // Sends a non-heartbeat request, so its reply is handled by handleAntiAddiInfo or
                // handleRealNameCheck below.
                checkAntiAddiction();
            }
        }
    }

    /**
     * Cancels only the pending delay10MinRunnable. The remaining-time and 22 o'clock timers keep
     * running.
     */
    protected void stopTimeCount() {
        if (delay10MinRunnable != null) {
            LogUtils.debug("AccountAntiAddi", "removeDelay10MinRunnable:" + delay10MinRunnable);
            handler.removeCallbacks(delay10MinRunnable);
        }
    }

    @Override
    protected void stopCountdown() {
        LogUtils.debug("AccountAntiAddi", "stop() -- 账号防沉迷服务");
        if (countRunnable != null) {
            handler.removeCallbacks(countRunnable);
        }

        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // The base runs first: it stops anti-addiction when disabled and reschedules the 22
        // o'clock timer for heartbeat replies. This class then handles only non-heartbeat replies,
        // so heartbeat replies never overwrite the stored record.
        super.handleMsg(msg);
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof AntiAddictionInfo) {
                    final AntiAddictionInfo info = (AntiAddictionInfo) msg.obj;
                    if (!info.heartBeatRequest) {
                        handleAntiAddiInfo(info);
                    }
                }
                break;
            case 11:
                if (msg.obj instanceof AntiAddictionInfo) {
                    final AntiAddictionInfo info = (AntiAddictionInfo) msg.obj;
                    if (!info.heartBeatRequest) {
                        handleRealNameCheck(info);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResumed(Activity act) {
        super.onActivityResumed(act);
        LogUtils.debug("AccountAntiAddi", "onActivityResumed:countStart:" + countState + ",foreground:" + ForegroundChecker.isForeground(act));
        boolean checkCurAppForeGround = ForegroundChecker.isForeground(act);
        // Resuming from PAUSE reposts the same runnable. remainingTime was already reduced and
        // elapsedTime reset when pausing, so counting continues from what was left.
        if (checkCurAppForeGround && countState == AntiAddictionController.CountState.PAUSE) {
            handler.postDelayed(countRunnable, 1000);
            countState = AntiAddictionController.CountState.START;
        }
    }

    @Override
    public void onActivityStopped(Activity act) {
        super.onActivityStopped(act);
        LogUtils.debug("AccountAntiAddi", "onActivityStopped:countStart:" + countState + ",foreground:" + ForegroundChecker.isForeground(act));
        boolean checkCurAppForeGround = ForegroundChecker.isForeground(act);
        // Pausing in the background stores what is left. For example, 5400 remaining with 600
        // elapsed leaves 4800 seconds; the saved record holds it as 80 minutes.
        if ((!checkCurAppForeGround) && countState == AntiAddictionController.CountState.START) {
            //取消handler回调，记录剩余时间
            handler.removeCallbacks(countRunnable);
            countState = AntiAddictionController.CountState.PAUSE;
            com.ss.union.sdk.realname.model.AntiAddictionInfo antiAddictionInfo = getAntiAddictionRecord();
            this.remainingTime = remainingTime - elapsedTime;
            elapsedTime = 0;
            // The division by 60 drops part-minutes. For example, 4830 seconds left is saved as 80
            // minutes, losing 30 seconds.
            antiAddictionInfo.remainingTime = remainingTime / 60;
            //更新防沉迷记录
            SdkConfigStore.getInstance().saveAntiAddictionInfo(antiAddictionInfo.toJson().toString());
        }
    }


    /**
     * A MobileActivity shows the guide in place; any other activity (the game's) opens it as a page of its own.
     */
    void showRealNameGuide(Activity act) {
        // The bundle carries result code "guest_fail_real_name_suc", error code 0, a closable
        // flag, the from-login flag and real-name type 103 to RealNameAuthFragment.
        Bundle an = new Bundle();
        an.putString("result_code", "guest_fail_real_name_suc");
        an.putInt("error_code", 0);
        an.putBoolean("can_not_closed", false);
        an.putBoolean("from_login", true);
        an.putInt("real_name_type", 103);
        if (act instanceof MobileActivity) {
            ((MobileActivity) act).replaceFragment(RealNameAuthFragment.newInstance(an));
        } else {
            MobileActivity.start(act, 17, null, true, an, false, 103);
        }
    }


    @Override
    protected int getRemainingTime() {
        com.ss.union.sdk.realname.model.AntiAddictionInfo record = getAntiAddictionRecord();
        int remainingTime = record.remainingTime;
        if (remainingTime == -1) {
            if (LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(currentUser.login_type)) {
                remainingTime = 60;
            } else {
                remainingTime = 90;
            }
        }
        LogUtils.debug("AccountAntiAddi", "getRemainingTime:" + remainingTime);
        return remainingTime;
    }

    @Override
    protected void openMobilePage(Context context, int pageType) {
        // Fills the base class's hook, which does nothing there, by opening MobileActivity with
        // the given page type.
        MobileActivity.start(context, pageType);
    }

    @Override
    protected com.ss.union.sdk.realname.model.AntiAddictionInfo getAntiAddictionRecord() {
        // Parses the stored JSON on every call. If reading or parsing throws, the error is logged
        // and a default-constructed record is returned instead.
        com.ss.union.sdk.realname.model.AntiAddictionInfo info = new com.ss.union.sdk.realname.model.AntiAddictionInfo();
        String result = SdkConfigStore.getInstance().getAntiAddictionInfo();
        try {
            info = com.ss.union.sdk.realname.model.AntiAddictionInfo.fromJson(new JSONObject(result));
        } catch (Exception e) {
            LogUtils.error("AccountAntiAddi", "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return info;
    }

}
