// Stand-in for the carrier one-key login SDK: the lookup of its services. The SDK registers its service when the app
// gives it the carrier keys (init); the service reads the SIM: the phone query answers the SIM's number masked and its
// carrier (from the SIM operator code), and the login signs the device in with that number through the sign-in SDK.
// With no keys given getService answers null; with no SIM number the query fails; the login pages then fall back to
// the phone page.
package core.auth.sdk.api.onekey.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.sdk.account.platform.onekey.OneKeyLoginConfig;

import java.util.UUID;

import core.auth.sdk.api.network.response.OneKeyLoginResponse;
import core.auth.sdk.api.onekey.OneKeyLoginCallback;
import core.auth.sdk.api.onekey.service.OneKeyLoginService;
import lib.account.sdk.core.api.AccountApi;

public class ServiceManager {
    private static OneKeyLoginService service;

    public static void init(Context context, OneKeyLoginConfig config) {
        service = config == null ? null : new SimService(context.getApplicationContext());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return type == OneKeyLoginService.class ? (T) service : null;
    }

    private static class SimService implements OneKeyLoginService {
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        SimService(Context context) {
            this.context = context;
        }

        private String number() {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return number == null ? null : number.replaceAll("\\D", "").replaceFirst("^86(?=\\d{11}$)", "");
        }

        private String netType() {
            String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if ("46001".equals(op) || "46006".equals(op) || "46009".equals(op)) {
                return "unicom";
            } else if ("46003".equals(op) || "46005".equals(op) || "46011".equals(op)) {
                return "telecom";
            }
            return "mobile";
        }

        @Override
        public void getPhoneInfo(final PhoneInfoCallback callback) {
            final String number = number();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(number) || number.length() < 7) {
                        callback.onError(new OneKeyError("-8", "无法获取本机号码"));
                        return;
                    }
                    Bundle data = new Bundle();
                    data.putString("security_phone", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
                    data.putString("net_type", netType());
                    callback.onSuccess(data);
                }
            });
        }

        @Override
        public void login(final OneKeyLoginCallback callback) {
            final String number = number();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(number)) {
                        callback.onError(new OneKeyError("-8", "无法获取本机号码"));
                        return;
                    }
                    AccountApi.signIn(number);
                    OneKeyLoginResponse response = new OneKeyLoginResponse();
                    response.token = UUID.randomUUID().toString();
                    response.netType = netType();
                    callback.onSuccess(response);
                }
            });
        }

        @Override
        public void cancel() {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
