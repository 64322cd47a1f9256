/*
 * Serves rewarded video ads from the game SDK through the base ad framework. initApp starts the
 * SDK, onAdInit gets the ad loader and builds the request, loadAd fetches an ad into
 * rewardVideoAd, and showAd plays it. showAd also wires callbacks that map show, skip, close and
 * reward verification onto the base class's result hooks. A loaded ad is shown once and then
 * dropped, so each show needs a fresh load. Load results go to the shared AdManager, which can
 * stop further loading for this config.
 */
package com.mellenor.snakemerge.ad;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.talvavia.ad.AdManager;
import com.talvavia.ad.util.ScreenUtil;
import com.talvavia.adbase.BaseAd;
import com.talvavia.adbase.config.AdInitConfig;
import com.talvavia.adbase.api.AdResultListener;

public class RewardVideoAdProvider extends BaseAd<AdConfig> {
    private boolean loaded = false;
    /**
     * Fetched in onAdInit and cleared in onAdDestroy.
     */
    private com.ss.union.sdk.ad.AdLoader adLoader;
    /**
     * Built on each onAdInit and reused by every load after it, holding the activity as its
     * context.
     */
    private com.ss.union.sdk.ad.dto.RewardVideoAdDTO adRequest;
    /**
     * The loaded ad waiting to be shown. Being non-null is what isAdReady reports, and showAd
     * clears it after showing so each ad plays once.
     */
    private com.ss.union.sdk.ad.type.RewardVideoAd rewardVideoAd;

    public RewardVideoAdProvider(AdConfig config) {
        super(config);
    }

    @Override
    public void initApp(Application application, AdInitConfig config) {
        super.initApp(application, config);
        log("ohayoo_tag", "doInit1 " + getConfig());
        log("ohayoo_tag", "doInit2 " + getConfig().appName);
        // The config's adKey serves as the SDK app ID; only the first call through
        // AdSdkInitializer actually initializes.
        AdSdkInitializer.doInit(application, getConfig().adKey, getConfig().appName, getConfig().isDebug);
    }

    @Override
    public void onAdInit(Activity activity) {
        // Must run before loadAd can request anything, because it supplies both the loader and the
        // request object that every load reuses.
        adLoader = com.ss.union.game.sdk.GameSdk.getAdManager();
        com.ss.union.game.sdk.GameSdk.requestPermissionIfNecessary(activity);
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int screenHeight = ScreenUtil.getScreenHeight(activity);
        adRequest = new com.ss.union.sdk.ad.dto.RewardVideoAdDTO();
        adRequest.context = activity;
        // The ad position from the config becomes the SDK code ID, and the user name becomes the
        // user ID.
        adRequest.codeID = getConfig().adPos;
        adRequest.userID = getConfig().userName;
        // The expected size is the current screen width and height, read from this activity.
        adRequest.expectedImageSize = new LGBaseConfigAdDTO.ExpectedImageSize(screenWidth, screenHeight);
        adRequest.rewardName = "激励视频";
        adRequest.rewardAmount = 1;
        adRequest.videoPlayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        log("ohayoo_tag", "init " + adRequest.codeID);
    }

    @Override
    public boolean isAdReady(Activity activity) {
        return rewardVideoAd != null;
    }

    @Override
    public void loadAd(final Activity activity) {
        // Once the manager reports this config's failure limit as reached, no request is made and
        // the stop is reported instead.
        if (AdManager.getInstance().hasReachFailTimesThreshold(getConfig())) {
            AdManager.getInstance().reportStopLoad(activity, getConfig());
        } else {
            // With no ad loader this call only sets up, and the caller must load again later.
            if (adLoader != null) {
                log("ohayoo_tag", "load1");
                onRequest();
                log("ohayoo_tag", "load2 " + adRequest.codeID);
                adLoader.loadRewardVideoAd(adRequest, new com.ss.union.sdk.ad.AdLoader.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        log("ohayoo_tag", "onError");
                        log("ohayoo_tag", "code:" + code + ",message:" + message);
                        AdManager.getInstance().onLoadFail(getConfig());
                    }

                    @Override
                    public void onRewardVideoAdLoad(com.ss.union.sdk.ad.type.RewardVideoAd ad) {
                        log("ohayoo_tag", "onRewardVideoAdLoad");
                        // Storing the ad is what makes isAdReady true.
                        rewardVideoAd = ad;
                        AdManager.getInstance().onLoadSuccess(getConfig());
                    }
                });
            } else {
                onAdInit(activity);
            }
        }
    }
    /**
     * Download progress for the ad being shown: 1 before any download event, 2 once active, 3 once
     * finished. Pause and failure leave it unchanged, and each showAd resets it to 1.
     */
    int downloadState = 1;
    @Override
    public void showAd(final Activity activity, boolean autoRetry, Object extra, AdResultListener resultListener) {
        // The base class is called on both the ready path and the not-ready path.
        super.showAd(activity, autoRetry, extra, resultListener);
        if (isAdReady(activity)) {
            log("ohayoo_tag", "show ad");
            downloadState = 1;
            rewardVideoAd.setInteractionCallback(new com.ss.union.sdk.ad.type.RewardVideoAd.RewardVideoInteractionCallback() {
                @Override
                public void onAdShow() {
                    onShow();
                    log("ohayoo_tag", "on ad show");
                }

                @Override
                public void onAdVideoBarClick() {
                    log("ohayoo_tag", "on ad video bar click");
                    String text = "开始下载";
                    // Any value other than 2 or 3 keeps the start text. A download that is paused
                    // or has failed after becoming active still shows the in-progress text.
                    if(downloadState == 2) {
                        text = "下载中...";
                    } else if(downloadState == 3) {
                        text = "已下载";
                    }
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSkippedVideo() {
                    String message = "完整观看广告,才有奖励哦～";
                    // A skip ends as a failure, with the same message an unverified reward gets.
                    displayFail(message);
                }

                @Override
                public void onAdClose() {
                    log("ohayoo_tag", "on ad close");
                    onClose();
                }

                @Override
                public void onVideoComplete() {
                    log("ohayoo_tag", "on ad video complete");
                    // Only the analytics event is sent here; granting the reward is left to
                    // onRewardVerify.
                    AdEventReporter.adEventReport();
                }

                @Override
                public void onVideoError() {
                    log("ohayoo_tag", "onVideoError");

                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    log("ohayoo_tag", "on ad reward verify, verify:" + rewardVerify + " amount:"
                            + rewardAmount + " name:" + rewardName);
                    // Success depends only on the SDK's verification flag; the amount and name are
                    // just logged.
                    if (rewardVerify) {
                        displaySuccess();
                    } else {
                        String message = "完整观看广告,才有奖励哦～";
                        displayFail(message);
                    }
                }
            });
            rewardVideoAd.setDownloadCallback(new com.ss.union.sdk.ad.callback.AdDownloadCallback() {
                @Override
                public void onIdle() {
                    log("ohayoo_tag", "download on idle");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    log("ohayoo_tag", "download active");
                    downloadState = 2;
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    log("ohayoo_tag", "download Paused");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    log("ohayoo_tag", "download failed");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    log("ohayoo_tag", "download finished");
                    downloadState = 3;
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    log("ohayoo_tag", "download installed");
                }
            });
            rewardVideoAd.showRewardVideoAd(activity);
            // Dropping the ad right after the show call means the next showAd finds nothing ready
            // until another load succeeds.
            if (rewardVideoAd != null) {
                rewardVideoAd = null;
            }
        } else {
            // onAdInit fills adLoader first so that loadAd can take its loading branch. This show
            // still fails at once, and a later call may find the ad ready.
            onAdInit(activity);
            loadAd(activity);
            String message = "广告未加载";
            displayFail(message);
        }
    }

    @Override
    public void onAdDestroy(Activity activity) {
        // Drops references only. The next loadAd finds adLoader null and sets up again instead of
        // loading.
        if(adLoader != null) {
            adLoader = null;
        }
        if(rewardVideoAd != null) {
            rewardVideoAd = null;
        }
    }
}
