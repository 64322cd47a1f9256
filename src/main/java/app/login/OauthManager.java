/*
 * Starts Douyin and Toutiao OAuth authorization through their open SDKs, and keeps the caller's
 * callback in a process-wide singleton so it can be fetched later through the getters. Each
 * authorize method stores its own callback before sending the request, and that call replaces only
 * that one field. The Douyin path checks the network first and fails at once when offline. The
 * Toutiao path initializes the open API with the game's app id on every call and does no network
 * check.
 */
package app.login;

import android.content.Context;

import com.bytedance.sdk.account.bdopen.api.SendAuth;
import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.account.open.tt.api.TTOpenApi;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;
import com.ss.union.sdk.video.NetworkUtils;

import app.log.GameLog;

/**
 * 抖音、头条授权登录
 */
public class OauthManager {
    /**
     * Each field lives until the next authorize call of the same kind replaces it or
     * clearCallbacks sets it to null.
     */
    private OauthCallback tiktokCallback;
    private OauthCallback ttCallback;

    private static OauthManager instance;

    private OauthManager() {
    }

    /**
     * Creates the instance lazily; the re-check inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static OauthManager getInstance() {
        if (instance == null) {
            synchronized (OauthManager.class) {
                if (instance == null) {
                    instance = new OauthManager();
                }
            }
        }
        return instance;
    }

    /**
     * 抖音授权登录
     */
    public void authorizeDouyin(Context context, OauthCallback tiktokCallback) {
        // Stored before the network check, so the getter returns this callback even when the
        // request fails at once.
        this.tiktokCallback = tiktokCallback;
        boolean hasNet = NetworkUtils.isConnected(context);
        if (!hasNet) {
            // When offline, onFail gets errno -1 on the calling thread and no authorization
            // request is sent.
            tiktokCallback.onFail(-1, "无网络链接");
            return;
        }

        com.bytedance.sdk.open.aweme.authorize.Authorization.Request req = new com.bytedance.sdk.open.aweme.authorize.Authorization.Request();
        //用户授权时所需要的权限
        req.scope = "user_info,video.create,video.data";
        req.state = "ww";

        // Names TikTokLoginEntryActivity as the caller-side entry that receives the authorization
        // response.
        req.callerLocalEntry = TikTokLoginEntryActivity.class.getName();
        com.bytedance.sdk.open.aweme.AwemeOpenApi authApi = com.bytedance.sdk.open.aweme.AwemeOpenApi.create(context, 1);
        authApi.authorize(req);
        GameLog.info("LightGameLog", "dyOauthLogin() ");
    }

    /**
     * 头条授权登录
     */
    public void authorizeToutiao(Context context, OauthCallback ttCallback) {
        this.ttCallback = ttCallback;
        // The client key is the game's app id, and TTOpenApi is re-initialized with it on every
        // call before the request is built.
        String clientKey = GameSdkManager.getInstance().getAppId();
        BDOpenConfig clientConfig = new BDOpenConfig(clientKey);
        TTOpenApi.init(clientConfig);

        if (GameSdkManager.getInstance().isEventLogEnabled()) {
            AdEventLogger.onEventWithParams("init", "toutiao_sdk", null);
        }

        SendAuth.Request req = new SendAuth.Request();
        // 申请获取用户信息权限
        req.scope = "user_info";
        req.state = "ww";
        req.callerLocalEntry = TTLoginEntryActivity.class.getName();
        TTOpenApi.create(context).authorize(req);
        GameLog.info("LightGameLog", "ttOauthLogin() clientKey:" + clientKey);
    }

    /**
     * After this, both getters return null until the next authorize call.
     */
    public void clearCallbacks() {
        tiktokCallback = null;
        ttCallback = null;
    }

    public OauthCallback getTiktokCallback() {
        return tiktokCallback;
    }

    public OauthCallback getTtCallback() {
        return ttCallback;
    }

    /***********登录自定义回调监听****************************************************************/
    public interface OauthCallback {

        void onSuccess(String code);

        void onFail(int errno, String errMsg);
    }
}
