/*
 * Holds the ad providers that AdInjector contributes and starts WeAd with them. initWeAd first
 * runs AdInjector.injectAd, which fills the two static lists. It then passes WeAd a ConfigProvider
 * that reads those lists and serves the default config. It also passes an image loader built on
 * ImageUtil, the shared init settings and the event listener.
 */
package com.mellenor.snakemerge.advertise;

import android.app.Application;
import android.widget.ImageView;

import com.talvavia.ad.WeAd;
import com.talvavia.ad.config.AdConfig;
import com.talvavia.ad.config.AdConfigBuilder;
import com.talvavia.ad.image.ImageLoader;
import com.talvavia.ad.listener.AdEventListener;
import com.talvavia.ad.listener.ConfigCallback;
import com.talvavia.ad.listener.ConfigProvider;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.config.AdInitConfig;
import com.mellenor.snakemerge.SMApplication;
import com.mellenor.snakemerge.advertise.interstitial.InterstitialConfig;
import com.mellenor.snakemerge.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    /**
     * Static and only ever appended to; null providers and null lists are skipped.
     */
    private static ArrayList<BaseAd> videoAds = new ArrayList<>();
    private static ArrayList<BaseAd> interstitialAds = new ArrayList<>();
    private static AdInitConfig adSettings = new AdInitConfig();

    public static void addVideoAd(BaseAd ad) {
        if (ad != null) {
            videoAds.add(ad);
        }
    }

    public static void addVideoAd(List<BaseAd> ads) {
        if (ads != null) {
            videoAds.addAll(ads);
        }
    }

    public static void addInterstAd(BaseAd ad) {
        if (ad != null) {
            interstitialAds.add(ad);
        }
    }

    public static void addInterstAd(List<BaseAd> ads) {
        if (ads != null) {
            interstitialAds.addAll(ads);
        }
    }

    static void initWeAd(final Application application, AdEventListener adEventListener, InterstitialConfig interConfig) {
        AdConfig defaultConfig = AdInjector.injectAd();

        WeAd.initApp(new ConfigProvider() {
            @Override
            public AdConfigBuilder getWeAdConfig() {
                return AdConfigBuilder.newBuilder(application)
                        .addInterstitialAds(interstitialAds)
                        .addVideoAds(videoAds).setDebug(true);
            }

            @Override
            public void getServerConfig(ConfigCallback configCallback) {
                // Server weights come from interConfig only when its grade field is set; otherwise
                // the interstitial weights stay as injectAd left them.
                if (interConfig != null && interConfig.intertitial_grade != null) {
                    // Clearing first keeps repeated config requests from stacking duplicate weight
                    // entries on the shared defaultConfig.
                    defaultConfig.interstitialConfig.clear();
                    defaultConfig.interstitialConfig.addAll(interConfig.convertInterConfig());
                }

                // Without a callback, the updated weights are still kept in defaultConfig for the
                // next request.
                if (configCallback != null) {
                    configCallback.callback(defaultConfig);
                }
            }

        }, new ImageLoader() {
            @Override
            public void preLoad(String... strings) {
                // The try wraps the whole loop, so a failure on one URL skips every URL after it.
                try {
                    if (strings != null) {
                        for (String imgUrl : strings) {
                            // Uses the application singleton rather than the captured application.
                            ImageUtil.preload(SMApplication.getInstance(), imgUrl);
                        }
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void load(ImageView imageView, String url) {
                ImageUtil.loadNormalImage(url, imageView);
            }
        }, adSettings, adEventListener);
    }
}
