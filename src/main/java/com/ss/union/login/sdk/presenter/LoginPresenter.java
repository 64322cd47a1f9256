/*
 * Posts login and bind forms to LOGIN_URL and reports each answer to a Handler, when one is given,
 * as a Message. Every public method only builds its form fields and picks a Reply. post sends them
 * asynchronously, parses the response's data object into a User, and lets the Reply wrap user,
 * code, message and elapsed time into the payload the page reads. The handler gets what 10 for a
 * parsed user and 11 otherwise, including network errors and exceptions thrown while starting the
 * request.
 */
package com.ss.union.login.sdk.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.applog.AppLog;
import com.ss.union.gamecommon.network.ApiError;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.gamecommon.network.NetworkClient;
import com.ss.union.gamecommon.network.ResultCallback;
import com.ss.union.login.sdk.LoginConstants;
import com.ss.union.login.sdk.data.TokenLoginResult;
import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.LoginResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.BindResult;
import com.ss.union.login.sdk.result.OauthLoginResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.log.GameLog;

/**
 * Login requests to the SDK server (LOGIN_URL; login_type tells the kind, type=BIND a binding).
 * Each answer reaches the handler as what 10 (success) or 11 (failure) with the payload the pages
 * expect: LoginResult for a visitor login, TokenLoginResult for a token login, OauthLoginResult for an OAuth
 * or account login, BindResult for a binding.
 */
public class LoginPresenter {
    private final Context context;

    public LoginPresenter(Context context) {
        this.context = context;
    }

    public static void visitorLogin(Context context, Handler handler) {
        // Each call gets its own instance, which the Reply fills in when the answer arrives.
        final LoginResult result = new LoginResult();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("login_type", LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue()));
        params.add(new NameValuePair("did", AppLog.getDid()));
        post(handler, params, new Reply() {
            @Override
            Object answer(User user, int code, String msg, long costTime) {
                result.user = user;
                result.code = code;
                result.message = msg;
                result.detail = costTime;
                return result;
            }
        });
    }

    /**
     * The loginType string is copied into the result so the page can tell which token login
     * answered.
     */
    public static void tokenLogin(Context context, Handler handler, String token, final String loginType, String did) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("login_type", loginType));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("did", did));
        post(handler, params, new Reply() {
            @Override
            Object answer(User user, int code, String msg, long costTime) {
                TokenLoginResult result = new TokenLoginResult();
                result.user = user;
                result.loginType = loginType;
                result.code = code;
                result.message = msg;
                result.detail = costTime;
                return result;
            }
        });
    }

    public void oauthLogin(Handler handler, String code, LoginTypes.LoginType type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("login_type", type.getValue()));
        params.add(new NameValuePair("code", code));
        params.add(new NameValuePair("did", AppLog.getDid()));
        // login, oauthLogin and resumeLogin all answer with OauthLoginResult; only the form fields
        // differ.
        post(handler, params, loginReply(type));
    }

    /**
     * Logs in with an account the sign-in SDK made (its token).
     */
    public void login(Handler handler, User user, LoginTypes.LoginType type) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("login_type", type.getValue()));
        // A null user gives a null token field here instead of an exception.
        params.add(new NameValuePair("token", user != null ? user.token : null));
        params.add(new NameValuePair("did", AppLog.getDid()));
        post(handler, params, loginReply(type));
    }

    /**
     * Binds the guest account userId to the account the OAuth code stands for.
     */
    public void bindAccount(Handler handler, LoginTypes.LoginType type, String userId, String code) {
        List<NameValuePair> params = new ArrayList<>();
        // type=BIND marks the request as a binding, and open_id names the guest account to be
        // bound.
        params.add(new NameValuePair("type", "BIND"));
        params.add(new NameValuePair("login_type", type.getValue()));
        params.add(new NameValuePair("open_id", userId));
        params.add(new NameValuePair("code", code));
        post(handler, params, bindReply(type));
    }

    /**
     * Binds the guest account visitorId to the account the sign-in SDK made.
     */
    public void bindVisitorAccount(Handler handler, String authData, String visitorId, User user) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("type", "BIND"));
        params.add(new NameValuePair("login_type", LoginTypes.LoginType.LOGIN_TYPE_PHONE.getValue()));
        params.add(new NameValuePair("open_id", visitorId));
        params.add(new NameValuePair("auth_data", authData));
        params.add(new NameValuePair("token", user != null ? user.token : null));
        post(handler, params, bindReply(LoginTypes.LoginType.LOGIN_TYPE_PHONE));
    }

    /**
     * Sends again a stopped request (AuthResult.requestInfo: its form fields as JSON).
     */
    public void resumeLogin(Handler handler, String requestInfo) {
        List<NameValuePair> params = new ArrayList<>();
        try {
            // requestInfo must be a JSON object, and each key becomes one form field with its
            // value as a string. Input that cannot be parsed is only logged, and the request still
            // goes out with whatever fields were read, possibly none.
            JSONObject saved = new JSONObject(requestInfo);
            for (java.util.Iterator<String> it = saved.keys(); it.hasNext(); ) {
                String key = it.next();
                params.add(new NameValuePair(key, saved.optString(key)));
            }
        } catch (Exception e) {
            GameLog.info("LightGameLog", "resumeLogin bad request:" + e);
        }
        // The reply is labelled phone type whatever login_type the saved fields carry.
        post(handler, params, loginReply(LoginTypes.LoginType.LOGIN_TYPE_PHONE));
    }

    private static Reply loginReply(final LoginTypes.LoginType type) {
        return new Reply() {
            @Override
            Object answer(User user, int code, String msg, long costTime) {
                OauthLoginResult result = new OauthLoginResult();
                result.loginType = type;
                result.user = user;
                // code is 0 on success, otherwise the server's error code or -1; this payload
                // drops costTime.
                result.errorCode = code;
                result.errorMsg = msg;
                return result;
            }
        };
    }

    private static Reply bindReply(final LoginTypes.LoginType type) {
        return new Reply() {
            @Override
            Object answer(User user, int code, String msg, long costTime) {
                BindResult result = new BindResult();
                result.loginType = type;
                result.user = user;
                result.errorCode = code;
                result.errorMsg = msg;
                return result;
            }
        };
    }

    /**
     * Builds the payload of an answer; user is null for a failure.
     */
    private abstract static class Reply {
        /**
         * From post: code 0 and a success text with the parsed user, or an error code and message
         * with a null user.
         */
        abstract Object answer(User user, int code, String msg, long costTime);
    }

    private static void post(final Handler handler, final List<NameValuePair> params, final Reply reply) {
        // The wall-clock start, so the reported cost is the milliseconds from sending to the
        // callback.
        final long start = System.currentTimeMillis();
        try {
            NetworkClient.getInstance().postAsync(LoginConstants.LOGIN_URL, params, new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    User user = null;
                    try {
                        // A body that is not JSON or has no data object leaves user null, and the
                        // answer then fails with code -1 instead of a network error code.
                        user = User.parseUser(new JSONObject(result).optJSONObject("data"));
                    } catch (Exception e) {
                        GameLog.info("LightGameLog", "login response not json:" + e);
                    }
                    long cost = System.currentTimeMillis() - start;
                    if (user != null) {
                        send(handler, 10, reply.answer(user, 0, "成功", cost));
                    } else {
                        send(handler, 11, reply.answer(null, -1, "服务端错误,请稍后重试", cost));
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    // The ApiError's own code and message go through unchanged.
                    send(handler, 11, reply.answer(null, error.getCode(), error.getMessage(),
                            System.currentTimeMillis() - start));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here; they report code -1,
            // the exception's message and a cost of 0.
            send(handler, 11, reply.answer(null, -1, e.getMessage(), 0));
        }
    }

    private static void send(Handler handler, int what, Object payload) {
        // A null handler drops the answer without notice; Message.obtain attaches the payload as
        // obj.
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, payload));
        }
    }
}
