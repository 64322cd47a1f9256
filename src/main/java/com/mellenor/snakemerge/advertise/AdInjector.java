/*
 * Builds the ad setup for WeAd. injectAd registers one rewarded-video provider and one
 * interstitial provider in AdManager's static lists, then returns the default config that
 * AdManager.initWeAd hands to the SDK. injectSplash registers and initializes the splash provider
 * on its own. Video and splash share the tag "ohayoo", which is also the key showSplash loads by.
 * The interstitial uses "ohayoo_inter", so its weights are addressed separately.
 */
package com.mellenor.snakemerge.advertise;

import android.app.Application;

import com.talvavia.ad.SplashAdManager;
import com.talvavia.ad.config.AdConfig;
import com.talvavia.ad.config.KeyValue;
import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.widget.SplashView;
import com.talvavia.adbase.config.AdInitConfig;
import com.mellenor.snakemerge.ad.InterstitialAdProvider;
import com.mellenor.snakemerge.ad.RewardVideoAdProvider;
import com.mellenor.snakemerge.ad.SplashAdProvider;
import com.mellenor.snakemerge.util.device.DeviceInfo;

public class AdInjector {
    public static AdConfig injectAd() {
        AdConfig defaultConfig = new AdConfig();
        defaultConfig.ad_switch = true;

        // The device id becomes the video provider's userName; the interstitial config is given
        // none.
        String did = DeviceInfo.getDid();

        // 加入视频广告
        String mAppId = "2WTPCV044TjhLDFjs2mcXixbkH+fdgsA3x3NKlk87mafTiBXj0mjUDVHiRHmBlspgHyMXzBvpnicXiBooWybWyJdi2ufPlA+zjLcE21XkGbEG3oPghfwUW8fkwCmFWIOgDvOL8kFdgY=";
        String mVideoId = "YOUR_VIDEO_CODE_ID";
        String tag = "ohayoo";
        int count = 1;
        com.mellenor.snakemerge.ad.AdConfig mAdConfig = new com.mellenor.snakemerge.ad.AdConfig(mAppId, mVideoId, tag, count);
        mAdConfig.appName = "贪吃蛇派对";
        mAdConfig.userName = did;
        RewardVideoAdProvider mRewardVideoAdProvider = new RewardVideoAdProvider(mAdConfig);
        // Appended to AdManager's static list, so each call to injectAd adds another provider.
        AdManager.addVideoAd(mRewardVideoAdProvider);

        // This weight entry is keyed by the same tag that is given to the provider above.
        defaultConfig.videoConfig.add(new KeyValue("ohayoo", 100));

        // 加入插屏广告（全屏视频），权重由脚本的 intertitial_grade 按 tag 下发
        com.mellenor.snakemerge.ad.AdConfig interConfig = new com.mellenor.snakemerge.ad.AdConfig(mAppId, "YOUR_INTERSTITIAL_CODE_ID", "ohayoo_inter", count);
        interConfig.appName = mAdConfig.appName;
        AdManager.addInterstAd(new InterstitialAdProvider(interConfig));

        return defaultConfig;
    }

    public static void injectSplash(final Application application) {
        // Splash uses the same app id string as injectAd's configs but its own code id.
        com.mellenor.snakemerge.ad.AdConfig splashConfig = new com.mellenor.snakemerge.ad.AdConfig(
                "2WTPCV044TjhLDFjs2mcXixbkH+fdgsA3x3NKlk87mafTiBXj0mjUDVHiRHmBlspgHyMXzBvpnicXiBooWybWyJdi2ufPlA+zjLcE21XkGbEG3oPghfwUW8fkwCmFWIOgDvOL8kFdgY=",
                "YOUR_SPLASH_CODE_ID", "ohayoo", 1);
        splashConfig.appName = "贪吃蛇派对";
        SplashAdManager.getInstance().register(new SplashAdProvider(splashConfig));
        SplashAdManager.getInstance().registerActivityLifeCycle();
        // 初始化已注册的闪屏广告平台
        SplashAdManager.getInstance().initApp(application, new AdInitConfig());
    }

    /**
     * Splash events reach adEventListener through SplashAdManager. With no splash ad registered
     * under the strategy, the lookup fails and the callback gets doNext at once.
     */
    public static void showSplash(SplashView splashView, long splashTime, AdEventListener adEventListener,
                                  SplashView.SplashCallback callback) {
        // Set before startLoadSplash so the request event already reaches the listener.
        SplashAdManager.getInstance().setReportListener(adEventListener);
        // This strategy key matches the tag given to the splash provider in injectSplash.
        splashView.startLoadSplash("ohayoo", splashTime, callback);
    }
}
