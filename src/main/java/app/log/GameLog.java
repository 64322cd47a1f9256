/*
 * Routes app logging to LogUtils and adds fixed-message helpers that mark init timing and the
 * steps of the account login flow. The two-tag methods i, e and wTag join the second tag and the
 * message with "|", and drop the prefix when the second tag is empty. i logs at info, e at error
 * and wTag at warn level. Every named helper logs under LightGameLog.
 */
package app.log;

import android.text.TextUtils;

import com.ss.union.gamecommon.util.LogUtils;

/**
 * Log util for 轻游戏
 */
public class GameLog {
    private static final String LOG_TAG = "LightGameLog";

    public static void info(String tag, String msg) {
        LogUtils.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtils.error(tag, msg);
    }

    /**
     * Example: wTag("A", "", "m") logs "m" at warn level, while wTag("A", "B", "m") logs "B|m". A
     * null tag2 is treated as empty.
     */
    public static void wTag(String tag1, String tag2, String msg) {
        String logMsg = tag2 + "|" + msg;
        if (TextUtils.isEmpty(tag2)) {
            logMsg = msg;
        }
        LogUtils.warn(tag1, logMsg);
    }

    /**
     * The account-flow helpers pass "fun_account 账号" as the second tag, so their lines read "fun_account
     * 账号|<step>", for example "fun_account 账号|login with code".
     */
    public static void logDidReady() {
        i(LOG_TAG, "fun_account 账号", "did get suc, go login");
    }

    /**
     * Logs the SMS captcha step at info level through i, not at error level.
     */
    public static void error() {
        i(LOG_TAG, "fun_account 账号", "sms login, handel pic captcha");
    }

    public static void logSdkInit() {
        // Uses millisecond wall-clock time; subtracting the logInitStart value gives the init
        // duration.
        info(LOG_TAG, "init() done, time:" + System.currentTimeMillis());
    }

    public static void logInitStart() {
        // Also records the thread name, showing which thread started init.
        info(LOG_TAG, "init() start, time:" + System.currentTimeMillis() + ",thread:" + Thread.currentThread().getName());
    }

    public static void logInitTTSDKEnd() {
        info(LOG_TAG, "initTTAdSDK() -- done");
    }

    public static void logInitTeaAgentEnd() {
        info(LOG_TAG, "initTeaAgent() -- done");
    }

    public static void logInitThirdPart() {
        info(LOG_TAG, "initThirdPartSDK()");
    }

    public static void logInitThirdPartEnd() {
        info(LOG_TAG, "initThirdPartSDK() -- done");
    }

    public static void login() {
        i(LOG_TAG, "fun_account 账号", "login with code");
    }

    public static void logAutoLoginWithToken() {
        i(LOG_TAG, "fun_account 账号", "pop mode Auto Login");
    }

    public static void logShowLoginPage() {
        i(LOG_TAG, "fun_account 账号", "pop mode OneKey login");
    }

    public static void logSmsSendCode() {
        i(LOG_TAG, "fun_account 账号", "sms login, send sms code");
    }

    public static void fbSmsSendSuc() {
        i(LOG_TAG, "fun_account 账号", "sms login, send sms code suc");
    }

    public static void logWaitForDid() {
        i(LOG_TAG, "fun_account 账号", "send wait did callback msg");
    }

    public static void logSilentLoginWithToken() {
        i(LOG_TAG, "fun_account 账号", "slient mode Local Auto Login");
    }

    public static void logSilentLoginWithCache() {
        i(LOG_TAG, "fun_account 账号", "slient mode SD Auto Login");
    }

    public static void logVisitorLogin() {
        i(LOG_TAG, "fun_account 账号", "slient mode Visitor Login");
    }

    public static void logSmsStartVerify() {
        i(LOG_TAG, "fun_account 账号", "sms login, start verify sms code");
    }

    public static void logSmsVerifyPage() {
        i(LOG_TAG, "fun_account 账号", "sms login, verify sms code page");
    }

    public static void logVisitorLoginSelect() {
        i(LOG_TAG, "fun_account 账号", "visitor Login, login select");
    }

    /**
     * Example: i("T", "fun_account 账号", "pop mode Auto Login") logs "fun_account 账号|pop mode Auto
     * Login" under tag T. A null or empty tag2 logs msg alone, because TextUtils.isEmpty treats
     * both as empty.
     */
    public static void i(String tag1, String tag2, String msg) {
        String logMsg = tag2 + "|" + msg;
        if (TextUtils.isEmpty(tag2)) {
            logMsg = msg;
        }
        info(tag1, logMsg);
    }

    public static void e(String tag1, String tag2, String msg) {
        String logMsg = tag2 + "|" + msg;
        if (TextUtils.isEmpty(tag2)) {
            logMsg = msg;
        }
        error(tag1, logMsg);
    }

    public static void logAutoLogin() {
        i(LOG_TAG, "fun_account 账号", "auto Login, from switch account");
    }

    public static void logAutoLoginSelect() {
        i(LOG_TAG, "fun_account 账号", "auto Login, login select");
    }

    /**
     * Example: code 1001 with msg "timeout" ends the line with "auto login fail, 1001:timeout".
     */
    public static void logVisitorAutoLoginFail(int code, String msg) {
        i(LOG_TAG, "fun_account 账号", "visitor Login, from auto login fail, " + code + ":" + msg);
    }

    public static void logSmsCaptchaVerified() {
        i(LOG_TAG, "fun_account 账号", "sms login, captcha verify suc and send sms code");
    }
}
