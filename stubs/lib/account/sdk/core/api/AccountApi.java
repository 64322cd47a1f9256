// Stand-in for the sign-in SDK: sends SMS codes and logs in with them. No SMS goes out: each code
// is four random digits, written to the log and kept in deliveredCodes (the phone's inbox); a number
// may get a new code only once its retry time has passed, and then only after a captcha check. A login with the right code signs the
// device (its AppLog did) in with that number; the SDK server asks sessionMobile for it.
package lib.account.sdk.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import lib.account.sdk.core.api.response.ApiResponse;
import lib.account.sdk.core.mobile.callback.sms.SendCodeCallback;
import lib.account.sdk.core.mobile.callback.sms.SmsLoginCallback;
import lib.account.sdk.core.mobile.data.SendCodeData;
import lib.account.sdk.core.mobile.data.SmsLoginData;

import org.json.JSONObject;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.BdTuring;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {
    private static final String TAG = "AccountApi";
    private static final int RETRY_SECONDS = 60;
    private static AccountApi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> sentAt = new HashMap<>();
    /** The last code sent to each "<area>-<number>". */
    public static final Map<String, String> deliveredCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized AccountApi create(Context context) {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * @param mobile "<area>-<number>"
     */
    public void sendCode(final String mobile, String captcha, final int type, final SendCodeCallback callback) {
        final ApiResponse<SendCodeData> response = new ApiResponse<>();
        response.data = new SendCodeData();
        response.data.failCode = type;
        response.data.extra = new JSONObject();
        try {
            response.data.extra.put("logid", Long.toHexString(System.currentTimeMillis()));
        } catch (Exception ignore) {
        }
        final String number = numberOf(mobile);
        Long last = sentAt.get(mobile);
        long now = SystemClock.elapsedRealtime();
        final int code;
        if (number.length() < 5) {
            code = 1001;
            response.data.errorMsg = "手机号码格式错误";
        } else if (last != null && now - last < RETRY_SECONDS * 1000L) {
            code = 1206;
            response.data.errorMsg = "验证码发送太频繁,请稍后再试";
        } else if (last != null && !BdTuring.consumePass()) {
            code = -1;
        } else {
            code = 0;
            sentAt.put(mobile, now);
            response.data.retryTime = RETRY_SECONDS;
            deliveredCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
            Log.i(TAG, "sms code for " + mobile + ": " + deliveredCodes.get(mobile));
        }
        response.data.errorCode = code;
        response.errorCode = code;
        response.errorMsg = response.data.errorMsg;
        response.success = code == 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.dispatchSuccess(response);
                } else if (code == -1) {
                    callback.dispatchNeedCaptcha(response);
                } else {
                    callback.onError(response, code);
                }
            }
        });
    }

    public void smsLogin(String mobile, String smsCode, String captcha, final SmsLoginCallback callback) {
        final ApiResponse<SmsLoginData> response = new ApiResponse<>();
        response.data = new SmsLoginData();
        response.data.mobile = mobile;
        String number = numberOf(mobile);
        final int code;
        if (!sentAt.containsKey(mobile)) {
            code = 1203;
            response.errorMsg = "请先获取验证码";
        } else if (!deliveredCodes.get(mobile).equals(smsCode)) {
            code = 1202;
            response.errorMsg = "验证码错误,请重新输入";
        } else {
            code = 0;
            sentAt.remove(mobile);
            deliveredCodes.remove(mobile);
            sessions.put(AppLog.getDid(), number);
        }
        response.errorCode = code;
        response.success = code == 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.dispatchSuccess(response);
                } else {
                    callback.onError(response, code);
                }
            }
        });
    }

    private static String numberOf(String mobile) {
        String number = mobile == null ? "" : mobile.substring(mobile.indexOf('-') + 1);
        return number.replaceAll("\\D", "");
    }

    /** The number the device with this did signed in with, or null. */
    public static String sessionMobile(String did) {
        return did == null ? null : sessions.get(did);
    }
}
