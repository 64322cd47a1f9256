/*
 * Base class for the game SDK: it keeps the application context, the app config and the
 * "light_game_sdk" SharedPreferences, and exposes them through the AppInfo methods. The
 * constructor passes the configured login mode to the subclass hook createAccountManager. On the
 * first setAppConfig call it subscribes to AppLog id updates, and each non-empty device id is then
 * passed to the current AccountManager's onDidReady. reportEvents forwards name/value pairs to the
 * ad event logger.
 */
package app.account.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.gamecommon.AppConfig;
import com.ss.union.gamecommon.AppInfo;
import com.ss.union.gamecommon.network.NameValuePair;
import com.ss.union.login.sdk.event.AdEventLogger;

import app.log.GameLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏SDK基类：应用配置、上下文、本地存储、账号管理器与设备id回调
 */
public abstract class BaseGameSdk implements AppInfo {
    private Context context;
    private AppConfig appConfig;
    protected SharedPreferences preferences;
    private IDataObserver didObserver;

    protected BaseGameSdk(Context appContext, AppConfig appConfig) {
        // Only the application context is kept, so this long-lived object does not hold on to an
        // activity.
        this.context = appContext.getApplicationContext();
        this.appConfig = appConfig;
        // Assigned before the subclass hook runs, so the preferences are already available to
        // anything created inside createAccountManager.
        this.preferences = context.getSharedPreferences("light_game_sdk", Context.MODE_PRIVATE);
        createAccountManager(appConfig.getLogin_mode());
    }

    public abstract String getSdkName();

    public abstract int getVersionCode();

    protected abstract AccountManager createAccountManager(int loginMode);

    /**
     * 设备id获取完成
     */
    public void onIdLoaded(String did) {
        // Depends on AccountManager.getInstance() having been set by a constructed AccountManager;
        // it runs for each non-empty id, including later remote id changes.
        AccountManager.getInstance().onDidReady(did);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 设置应用配置。首次设置时（单例已创建之后）开始监听设备id
     */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
        // Stores the app id so getLocalAppId() can return it later from preferences.
        preferences.edit().putString("local_appID", appConfig.getAppID()).apply();
        // The observer is created at most once, so repeated config updates do not register
        // duplicate listeners.
        if (didObserver == null) {
            observeDid();
        }
    }

    private void observeDid() {
        didObserver = new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                handleDid(did);
            }

            @Override
            public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {
                // When the remote id changes, the new id is forwarded and AccountManager stores
                // it.
                handleDid(newDid);
            }

            @Override
            public void onRemoteConfigGet(boolean changed, JSONObject config) {
            }

            @Override
            public void onAbVidsChange(String vids, String extVids) {
            }

            @Override
            public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {
            }
        };
        // After the observer is registered, the current id is read directly, so an id that loaded
        // before the observer existed is still delivered.
        AppLog.addDataObserver(didObserver);
        GameLog.logInitTeaAgentEnd();
        handleDid(AppLog.getDid());
    }

    private void handleDid(String did) {
        // Null or empty ids are dropped, which keeps AccountManager's did unset until a real id
        // arrives.
        if (!TextUtils.isEmpty(did)) {
            onIdLoaded(did);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public String getAppId() {
        return appConfig.getAppID();
    }

    public String getLocalAppId() {
        return preferences.getString("local_appID", "");
    }

    @Override
    public String getChannel() {
        return appConfig.getAp_channel();
    }

    @Override
    public int getPlatformType() {
        return 1; // Android
    }

    /**
     * 宿主应用版本名
     */
    @Override
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives an empty version string instead of an exception.
            return "";
        }
    }

    public String getSdkVersion() {
        return String.valueOf(getVersionCode());
    }

    public boolean isDebugEnabled() {
        return appConfig.isAd_isDebug();
    }

    /**
     * 服务端配置是否开启事件上报
     */
    public boolean isEventLogEnabled() {
        return SdkConfigStore.getInstance().isEventLogEnabled();
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /**
     * 当前登录用户是否为游客
     */
    public boolean isUserSessionValid() {
        return AccountManager.getInstance().isGuestLogin();
    }

    @Override
    public void reportEvents(List<NameValuePair> data, boolean isBackground) {
        HashMap<String, Object> params = new HashMap<>();
        if (data != null) {
            for (NameValuePair pair : data) {
                params.put(pair.getName(), pair.getValue());
            }
        }
        // Marks the event 1 for background and 0 for foreground; a null data list still sends this
        // one flag.
        params.put("is_background", isBackground ? 1 : 0);
        AdEventLogger.onEventWithParams("Light_GAME", "report_events", params);
    }
}
