/*
 * Holds the login mode, the signed-in user and the device id for the SDK, and stores the last
 * logged-in user as JSON in the SDK's SharedPreferences under "login_cache". Each constructor call
 * publishes the newest instance through getInstance(), which BaseGameSdk uses to pass the device
 * id into onDidReady. Code that needs the device id registers through addDidCallback, and each
 * callback runs once when the id arrives. saveUser and setRealNameResult write the login cache
 * when the user is marked logged in, and getLastLoginUser reads it back without using the
 * in-memory user.
 */
package app.account.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.LoginCache;
import com.ss.union.login.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理：登录模式、当前登录用户、本地登录缓存、设备id回调
 */
public class AccountManager {
    /** 不使用登录 */
    public static final int LOGIN_MODE_NO_USE = -1;
    /** 无痛登录：有缓存用缓存登录，否则游客登录 */
    public static final int LOGIN_MODE_SILENT = 1;
    /** 普通登录：有上次登录用户自动登录，否则打开登录页 */
    public static final int LOGIN_MODE_NORMAL = 2;

    public interface DidCallback {
        void onDidReady(String did);
    }

    /**
     * Replaced by each constructor call, so getInstance() returns the most recently created
     * manager, or null before any exists.
     */
    private static AccountManager instance;

    private final BaseGameSdk sdk;
    private final int loginMode;
    /**
     * Volatile, and the readers below copy it into a local first, so a concurrent clearUser()
     * between the null check and the field access cannot cause a NullPointerException.
     */
    private volatile User user;
    private volatile String did;
    /**
     * Callbacks still waiting for the device id; it also serves as the lock that keeps did and
     * this list consistent.
     */
    private final List<DidCallback> didCallbacks = new ArrayList<>();

    public AccountManager(BaseGameSdk sdk, int loginMode) {
        this.sdk = sdk;
        this.loginMode = loginMode;
        instance = this;
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public boolean isSilentMode() {
        return loginMode == LOGIN_MODE_SILENT;
    }

    public boolean isAutoLoginMode() {
        return loginMode == LOGIN_MODE_NORMAL;
    }

    public boolean isNoLoginMode() {
        return loginMode == LOGIN_MODE_NO_USE;
    }

    /**
     * 登录失败时是否弹出提示
     */
    public boolean shouldShowTip() {
        return sdk.getAppConfig().isShowToast();
    }

    public boolean isNightMode() {
        // Masking with UI_MODE_NIGHT_MASK drops the device-type bits, e.g. uiMode 0x21 (normal
        // type, night yes) & 0x30 gives 0x20, so the method returns true.
        int uiMode = sdk.getContext().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    // ---------------- 设备id ----------------

    /**
     * 设备id已获取，账号可以登录
     */
    public boolean isAccountReady() {
        return !TextUtils.isEmpty(did);
    }

    /**
     * Sets did and copies the pending list under the lock, then runs the callbacks outside it, so
     * callback code never runs while the lock is held. Because the list is cleared, a later id
     * update, such as a remote id change, stores the new id but does not run callbacks that were
     * already served.
     */
    void onDidReady(String did) {
        List<DidCallback> callbacks;
        synchronized (didCallbacks) {
            this.did = did;
            callbacks = new ArrayList<>(didCallbacks);
            didCallbacks.clear();
        }
        for (DidCallback callback : callbacks) {
            callback.onDidReady(did);
        }
    }

    /**
     * 设备id获取后回调一次；已获取时立即回调
     */
    public void addDidCallback(DidCallback callback) {
        // Checking did under the same lock as onDidReady means a callback is either queued before
        // the snapshot is taken or sees the id already set, so none is lost.
        synchronized (didCallbacks) {
            if (TextUtils.isEmpty(did)) {
                didCallbacks.add(callback);
                return;
            }
        }
        callback.onDidReady(did);
    }

    // ---------------- 当前用户 ----------------

    public User getUser() {
        return user;
    }

    /**
     * 保存用户到内存；登录成功时同时写入本地登录缓存
     */
    public void saveUser(User user, boolean isLogin) {
        // A null user clears only the in-memory user; the stored login cache is left as it is.
        this.user = user;
        if (user == null) {
            return;
        }
        user.mIsLogin = isLogin;
        if (isLogin) {
            // Only a successful login refreshes the cache, and the cache is then always marked as
            // able to auto-login.
            saveLoginCache(sdk.getContext(), new LoginCache(user, true));
        }
    }

    public void clearUser() {
        user = null;
    }

    public boolean isLoggedIn() {
        User current = user;
        return current != null && current.mIsLogin;
    }

    public String getToken() {
        User current = user;
        return current == null ? null : current.token;
    }

    public String getLoginType() {
        User current = user;
        return current == null ? null : current.login_type;
    }

    public String getUserId() {
        User current = user;
        return current == null ? null : current.open_id;
    }

    public boolean isGuestLogin() {
        User current = user;
        // Comparing from the constant side makes a null login_type return false.
        return current != null && LoginTypes.LoginType.LOGIN_TYPE_GUEST.getValue().equals(current.login_type);
    }

    /**
     * 当前游客账号id，非游客时为 null
     */
    public String getVisitorId() {
        return isGuestLogin() ? getUserId() : null;
    }

    public boolean isRealNameValidated() {
        User current = user;
        return current != null && current.is_identify_validated;
    }

    public void setRealNameResult(boolean isAdult, boolean validated) {
        User current = user;
        if (current != null) {
            current.is_adult = isAdult;
            current.is_identify_validated = validated;
            // Saving again with the current login flag rewrites the local cache for a logged-in
            // user, so the new real-name flags are kept.
            saveUser(current, current.mIsLogin);
        }
    }

    // ---------------- 本地登录缓存 ----------------

    public LoginCache getLoginCache(Context context) {
        // An empty or missing entry, malformed JSON and a user that fails to parse all give null.
        String json = sdk.getSharedPreferences().getString("login_cache", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            User cached = User.parseUser(object.optJSONObject("user"));
            return cached == null ? null : new LoginCache(cached, object.optBoolean("can_auto_login"));
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveLoginCache(Context context, LoginCache cache) {
        SharedPreferences.Editor editor = sdk.getSharedPreferences().edit();
        // A null cache, or one without a user, deletes the stored entry instead of writing one.
        if (cache == null || cache.user == null) {
            editor.remove("login_cache").apply();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("user", cache.user.toJson());
            object.put("can_auto_login", cache.canAutoLogin);
        } catch (JSONException ignored) {
        }
        editor.putString("login_cache", object.toString()).apply();
    }

    /**
     * 本机上次登录的用户
     */
    public User getLastLoginUser() {
        // Reads the stored cache rather than the in-memory user, so it can return a user after
        // clearUser().
        LoginCache cache = getLoginCache(sdk.getContext());
        return cache == null ? null : cache.user;
    }
}
