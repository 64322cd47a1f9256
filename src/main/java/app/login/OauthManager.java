package app.login;

import android.content.Context;

import com.bytedance.sdk.account.bdopen.impl.c_2;
import com.bytedance.sdk.account.open.tt.impl.a_2;
import com.ss.union.game.sdk.GameSdkManager2;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;
import com.ss.union.sdk.video.NetworkUtils;

import app.log.GameLog;

/**
 * 抖音、头条授权登录
 */
public class OauthManager {
    private OauthCallback tiktokCallback;
    private OauthCallback ttCallback;

    private static OauthManager instance;

    private OauthManager() {
    }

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
    public void loginDouyin(Context context, OauthCallback tiktokCallback) {
        this.tiktokCallback = tiktokCallback;
        boolean hasNet = NetworkUtils.isNetworkAvailable(context);
        if (!hasNet) {
            tiktokCallback.onFail(-1, "无网络链接");
            return;
        }

        com.bytedance.sdk.open.aweme.authorize.b.a_2.a_3 req = new com.bytedance.sdk.open.aweme.authorize.b.a_2.a_3();
        //用户授权时所需要的权限
        req.scope = "user_info,video.create,video.data";
        req.state = "ww";

        req.callerLocalEntry = TikTokLoginEntryActivity.class.getName();
        com.bytedance.sdk.open.aweme.a_2 mAuthApi = com.bytedance.sdk.open.aweme.a_2.create(context, 1);
        mAuthApi.authorize(req);
        GameLog.info("LightGameLog", "dyOauthLogin() ");
    }

    /**
     * 头条授权登录
     */
    public void loginToutiao(Context context, OauthCallback ttCallback) {
        this.ttCallback = ttCallback;
        String clientKey = GameSdkManager2.getInstance().getClientKey();
        c_2 clientConfig = new c_2(clientKey);
        a_2.a(clientConfig);

        if (GameSdkManager2.getInstance().isReportInitEnabled()) {
            AdEventLogger.sendEvent("init", "toutiao_sdk", null);
        }

        d.a.a.b.c.c.c_2 req = new d.a.a.b.c.c.c_2();
        // 申请获取用户信息权限
        req.h = "user_info";
        req.e = "ww";
        req.d = TTLoginEntryActivity.class.getName();
        a_2.a(context).a(req);
        GameLog.info("LightGameLog", "ttOauthLogin() clientKey:" + clientKey);
    }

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
