/*
 * Stand-in for the SDK's server: endpoints for login, one-key login and account binding. Answers are built from the request.
 * LOGIN_URL tells requests apart by login_type: GUEST makes or finds the guest account of the device (bd_did), a token
 * (from an earlier answer of this server) logs in again, an OAuth code stands for its platform account, and a form
 * without login_type logs in the phone number the sign-in SDK signed the device in with (its session). ONE_KEY_LOGIN_URL
 * logs in the same way. The guest policy may refuse a guest login for real name (50000). Accounts and tokens live in
 * memory, so a token from an earlier run is unknown (10001).
 * type=BIND turns the guest account open_id (with its token, when sent) into the account the rest of the form stands
 * for, keeping its open_id; an account that exists already can't be bound to (40002).
 */
package com.ss.union.server;

import com.ss.union.login.sdk.LoginConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lib.account.sdk.core.api.AccountApi;

public class LoginEndpoints {
    /** The server's guest policy: when set, only devices the real-name endpoints verified get a guest login;
     * others are refused with 50000. */
    public static volatile boolean guestsNeedRealName;
    /** Accounts by key ("GUEST:<did>", "MOBILE:<number>", "DOUYIN_AUTH:<code>"...), and token → account key. */
    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    static void register(Map<String, SdkServer.Handler> routes) {
        SdkServer.Handler login = new SdkServer.Handler() {
            @Override
            public SdkServer.Response handle(SdkServer.Request request) throws Exception {
                return login(request);
            }
        };
        routes.put(ConfigEndpoints.path(LoginConstants.LOGIN_URL), login);
        routes.put(ConfigEndpoints.path(LoginConstants.ONE_KEY_LOGIN_URL), login);
    }

    private static SdkServer.Response login(SdkServer.Request request) throws JSONException {
        String type = request.param("login_type");
        String did = request.param("bd_did");
        if ("BIND".equals(request.param("type"))) {
            return bind(request, type, did);
        }
        String token = request.param("token");
        if (!isEmpty(token)) {
            String key = tokens.get(token);
            if (key == null) {
                return error(10001, "登录已过期,请重新登录");
            }
            JSONObject account = accounts.get(key);
            if (type != null && !account.getString("login_type").equals(type)) {
                return error(10010, "登录方式不一致,请重新登录");
            }
            return user(account.getString("login_type"), key.substring(key.indexOf(':') + 1));
        }
        if (type == null) {
            String mobile = AccountApi.sessionMobile(did);
            return mobile == null ? error(10004, "请先完成手机号验证") : user("APP_CLOUD_MOBILE", mobile);
        }
        if ("GUEST".equals(type) && guestsNeedRealName && RealNameEndpoints.adultOf(null, did) == null) {
            return error(50000, "请先完成实名认证");
        }
        if ("GUEST".equals(type)) {
            return isEmpty(did) ? error(10003, "设备信息缺失") : user(type, did);
        }
        String code = request.param("code");
        if (isEmpty(code)) {
            return error(10000, "缺少登录凭证");
        }
        return user(type, code);
    }

    private static SdkServer.Response bind(SdkServer.Request request, String type, String did) throws JSONException {
        String guestKey = null;
        for (Map.Entry<String, JSONObject> e : accounts.entrySet()) {
            if (e.getValue().getString("open_id").equals(request.param("open_id"))) {
                guestKey = e.getKey();
            }
        }
        String token = request.param("token");
        if (guestKey == null || (!isEmpty(token) && !guestKey.equals(tokens.get(token)))) {
            return error(10001, "登录已过期,请重新登录");
        }
        if (!guestKey.startsWith("GUEST:")) {
            return error(40001, "当前不是游客身份,无须绑定");
        }
        String id = type == null || type.endsWith("MOBILE") ? AccountApi.sessionMobile(did) : request.param("code");
        if (isEmpty(id)) {
            return error(10004, "请先完成手机号验证");
        }
        String boundType = type == null ? "APP_CLOUD_MOBILE" : type;
        String key = boundType + ":" + id;
        if (accounts.containsKey(key)) {
            return error(40002, "该账号已存在,无法绑定");
        }
        JSONObject account = accounts.remove(guestKey);
        account.put("login_type", boundType).put("mobile", boundType.endsWith("MOBILE") ? id : "");
        accounts.put(key, account);
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(guestKey)) {
                e.setValue(key);
            }
        }
        return user(boundType, id);
    }

    /** The account of login type and id (made on first login) with a new token. */
    private static SdkServer.Response user(String type, String id) throws JSONException {
        String key = type + ":" + id;
        JSONObject account = accounts.get(key);
        if (account == null) {
            account = new JSONObject();
            // a new number: a guest's key is freed when it is bound, and its next guest is another account
            account.put("open_id", Long.toString(100000000L + (UUID.randomUUID().getMostSignificantBits() & 0xfffffffffL)));
            account.put("login_type", type);
            account.put("mobile", type.endsWith("MOBILE") ? id : "");
            accounts.put(key, account);
        }
        JSONObject data = new JSONObject(account.toString());
        Boolean adult = RealNameEndpoints.adultOf(account.getString("open_id"), "GUEST".equals(type) ? id : null);
        data.put("is_identify_validated", adult != null).put("is_adult", adult != null && adult);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, key);
        data.put("token", token);
        return SdkServer.Response.json(new JSONObject().put("message", "success").put("data", data));
    }

    /** The open_id of the account this server issued the token to, or null. */
    static String openIdOf(String token) throws JSONException {
        String key = token == null ? null : tokens.get(token);
        return key == null ? null : accounts.get(key).getString("open_id");
    }

    private static SdkServer.Response error(int code, String msg) throws JSONException {
        return SdkServer.Response.json(new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", msg)));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
