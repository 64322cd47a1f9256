/*
 * Starts the ad framework in two phases. First it sets the image loader and registers the locally
 * built video and interstitial ads with their managers. Then, in the server-config callback, it
 * works through both managers in the same order: it copies the debug flag onto every ad config,
 * applies the on/off switch, injects the server ad lists, initialises the platforms and attaches
 * the event listener.
 */
package com.talvavia.ad;

import com.talvavia.ad.config.AdConfig;
import com.talvavia.ad.config.AdConfigBuilder;
import com.talvavia.ad.image.ImageLoader;
import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.listener.ConfigCallback;
import com.talvavia.ad.listener.ConfigProvider;
import com.talvavia.ad.util.AdLog;
import com.talvavia.ad.util.ImageLoaderUtil;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.config.AdInitConfig;

/**
 * 广告框架入口：注册本地广告，按后台配置注入并初始化各平台，再挂上事件监听
 */
public class WeAd {

    public static void initApp(ConfigProvider configProvider, ImageLoader imageLoader,
                               final AdInitConfig adInitConfig, final AdEventListener adEventListener) {
        ImageLoaderUtil.init(imageLoader);

        // Final so the callback can still reach the builder's ads and application when it runs.
        final AdConfigBuilder builder = configProvider.getWeAdConfig();
        VideoAdManager.getInstance().registerPlatformAd(builder.videoADS);
        InterstitialAdManager.getInstance().registerPlatformAd(builder.interstitialADS);

        configProvider.getServerConfig(new ConfigCallback() {
            @Override
            public void callback(AdConfig config) {
                AdLog.i("WeAd", "server config, ad open: " + config.isAdOpen());
                // The debug flag is set here, not at registration, so each ad config carries it
                // before its platform is initialised below.
                for (BaseAd ad : builder.videoADS) {
                    ad.getConfig().isDebug = builder.isDebug;
                }
                for (BaseAd ad : builder.interstitialADS) {
                    ad.getConfig().isDebug = builder.isDebug;
                }
                VideoAdManager.getInstance().setAdSwitch(config.isAdOpen());
                InterstitialAdManager.getInstance().setAdSwitch(config.isAdOpen());

                // 注入后才能初始化和挂监听，两者都只处理已注入的广告
                VideoAdManager.getInstance().setServerAdConfig(config.videoConfig);
                InterstitialAdManager.getInstance().setServerAdConfig(config.interstitialConfig);

                VideoAdManager.getInstance().initApp(builder.application, adInitConfig);
                InterstitialAdManager.getInstance().initApp(builder.application, adInitConfig);

                VideoAdManager.getInstance().setReportListener(adEventListener);
                InterstitialAdManager.getInstance().setReportListener(adEventListener);
            }
        });
    }
}
