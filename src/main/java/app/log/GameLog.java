package app.log;

import android.text.TextUtils;

import com.ss.union.gamecommon.util.LogUtils;

/**
 * Log util for 轻游戏
 */
public class GameLog {
    private static final String LOG_TAG = "LightGameLog";

    public static void i(String tag, String msg) {
        LogUtils.info(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.error(tag, msg);
    }

    /**
     * Same message format as the three-argument i and e, at warn level.
     */
    public static void wTag(String tag1, String tag2, String msg) {
        String logMsg = tag2 + "|" + msg;
        if (TextUtils.isEmpty(tag2)) {
            logMsg = msg;
        }
        LogUtils.warn(tag1, logMsg);
    }

    /**
     * The fb* helpers pass "fun_account 账号" as the second tag, so their lines read "fun_account
     * 账号|<step>", for example "fun_account 账号|login with code".
     */
    public static void fbLoginSuccess() {
        i(LOG_TAG, "fun_account 账号", "did get suc, go login");
    }

    public static void fbSmsCaptchaHandel() {
        i(LOG_TAG, "fun_account 账号", "sms login, handel pic captcha");
    }

    public static void logInitEnd() {
        // The wall-clock time is printed so the gap from the matching logInitStart line gives init
        // duration, e.g. 1700000000250 minus 1700000000000 is 250 ms.
        i(LOG_TAG, "init() done, time:" + System.currentTimeMillis());
    }

    public static void logInitStart() {
        // The thread name shows whether init was called on the main thread.
        i(LOG_TAG, "init() start, time:" + System.currentTimeMillis() + ",thread:" + Thread.currentThread().getName());
    }

    public static void logInitTTSDKEnd() {
        i(LOG_TAG, "initTTAdSDK() -- done");
    }

    public static void logInitTeaAgentEnd() {
        i(LOG_TAG, "initTeaAgent() -- done");
    }

    public static void logInitThirdPart() {
        i(LOG_TAG, "initThirdPartSDK()");
    }

    public static void logInitThirdPartEnd() {
        i(LOG_TAG, "initThirdPartSDK() -- done");
    }

    public static void fbLoginWithCode() {
        i(LOG_TAG, "fun_account 账号", "login with code");
    }

    public static void fbModePopAuto() {
        i(LOG_TAG, "fun_account 账号", "pop mode Auto Login");
    }

    public static void fbModePopNomal() {
        i(LOG_TAG, "fun_account 账号", "pop mode OneKey login");
    }

    public static void fbSmsSending() {
        i(LOG_TAG, "fun_account 账号", "sms login, send sms code");
    }

    public static void fbSmsSendSuc() {
        i(LOG_TAG, "fun_account 账号", "sms login, send sms code suc");
    }

    public static void fbSmsTimerSend() {
        i(LOG_TAG, "fun_account 账号", "send wait did callback msg");
    }

    public static void fbModeSlientLocal() {
        i(LOG_TAG, "fun_account 账号", "slient mode Local Auto Login");
    }

    public static void fbModeSlientSecondary() {
        i(LOG_TAG, "fun_account 账号", "slient mode SD Auto Login");
    }

    public static void fbModeSlientVisitor() {
        i(LOG_TAG, "fun_account 账号", "slient mode Visitor Login");
    }

    public static void fbSmsWillSend() {
        i(LOG_TAG, "fun_account 账号", "sms login, start verify sms code");
    }

    public static void fbSmsWillVerify() {
        i(LOG_TAG, "fun_account 账号", "sms login, verify sms code page");
    }

    public static void fbServerTypeVisitor() {
        i(LOG_TAG, "fun_account 账号", "visitor Login, login select");
    }

    /**
     * tag1 is the log tag. tag2 is prefixed to the message with "|" unless it is null or empty.
     * For example, i("T", "A", "m") logs "A|m" under T, and i("T", "", "m") logs just "m".
     */
    public static void i(String tag1, String tag2, String msg) {
        String logMsg = tag2 + "|" + msg;
        if (TextUtils.isEmpty(tag2)) {
            logMsg = msg;
        }
        i(tag1, logMsg);
    }

    public static void e(String tag1, String tag2, String msg) {
        String logMsg = tag2 + "|" + msg;
        if (TextUtils.isEmpty(tag2)) {
            logMsg = msg;
        }
        e(tag1, logMsg);
    }

    public static void fbServerTypeAuto() {
        i(LOG_TAG, "fun_account 账号", "auto Login, from switch account");
    }

    public static void fbServerTypeNomal() {
        i(LOG_TAG, "fun_account 账号", "auto Login, login select");
    }

    public static void fbVisitorLoginByFail(int code, String msg) {
        i(LOG_TAG, "fun_account 账号", "visitor Login, from auto login fail, " + code + ":" + msg);
    }

    public static void fbSmsCaptchaSuc() {
        i(LOG_TAG, "fun_account 账号", "sms login, captcha verify suc and send sms code");
    }
}
