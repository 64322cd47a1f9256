/*
 * Implements AdLoader on top of the ad SDK. It builds AdSlot requests from DTOs, starts reward,
 * full-screen, native, express and splash loads, and adapts each SDK callback to the caller's
 * listener. Reward and full-screen loads go through handler objects that log results and defer
 * delivery. Native ads are wrapped one by one, and express and splash display is posted to the
 * main looper. Splash loading is gated by a server strategy config whose group decides, using
 * times and counters in the config store, whether a load happens. One shared instance comes from
 * getInstance.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.union.game.sdk.SdkConfigStore;
import com.ss.union.game.sdk.SdkServerConfig;
import com.ss.union.gamecommon.util.ForegroundChecker;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.login.sdk.event.AdEventLogger;
import com.ss.union.sdk.ad.AdLoader;
import com.ss.union.sdk.ad.callback.ExitInstallCallback;
import com.ss.union.sdk.ad.callback.SplashAdListener;
import com.ss.union.sdk.ad.dto.BannerAdDTO;
import com.ss.union.sdk.ad.dto.FullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.RewardVideoAdDTO;
import com.ss.union.sdk.ad.type.NativeAd;

import app.log.GameLog;

import java.util.ArrayList;
import java.util.List;

public class ToutiaoAdProvider implements AdLoader {

    /**
     * Lazily created shared instance, assigned only inside getInstance.
     */
    private static ToutiaoAdProvider instance;

    /**
     * 激励视频广告
     *
     * @param dto      参数集合DTO
     * @param listener 回调
     */
    @Override
    public void loadRewardVideoAd(RewardVideoAdDTO dto, @NonNull RewardVideoAdListener listener) {
        // buildAdSlot throws IllegalArgumentException for a null DTO, a null context, an empty
        // code id or, for reward videos, an empty user id, so in those cases nothing is logged or
        // requested.
        AdSlot slot = buildAdSlot(dto);
        String codeId = slot.getCodeId();
        // Events for one request arrive in the order init_code_id, ad_load, then ad_load_callback
        // from RewardVideoAdHandler, which carries 1 on load or 0 on error.
        AdEventLogger.onEvent("init_code_id", codeId, "reward", -1);
        // A new handler per request keeps its own loaded flag and main-looper handler, so
        // overlapping requests do not share delivery state.
        TTAdSdk.getAdManager()
                .createAdNative(dto.context.getApplicationContext())
                .loadRewardVideoAd(slot, new RewardVideoAdHandler(this, listener, codeId));
        AdEventLogger.onEvent("ad_load", codeId, "reward", -1);
    }

    /**
     * 全屏广告
     */
    @Override
    public void loadFullScreenVideoAd(FullScreenVideoAdDTO dto, FullScreenVideoAdListener listener) {
        AdSlot slot = buildAdSlot(dto);
        String codeId = slot.getCodeId();
        AdEventLogger.onEvent("init_code_id", codeId, "full", -1);
        // Same flow as the reward load but with the full type label, and FullScreenVideoAdHandler
        // delays and de-duplicates the delivery.
        TTAdSdk.getAdManager().createAdNative(dto.context.getApplicationContext())
                .loadFullScreenVideoAd(slot, new FullScreenVideoAdHandler(this, listener, codeId));
        AdEventLogger.onEvent("ad_load", codeId, "full", -1);
    }


    /**
     * 请求Banner广告
     *
     * @param dto      参数集合DTO
     * @param listener 回调
     */
    @Override
    public void loadNativeAd(BannerAdDTO dto, @NonNull NativeAdListener listener) {
        // When the DTO's type is TYPE_BANNER, buildAdSlot also sets the requested ad count and the
        // banner native type.
        AdSlot slot = buildAdSlot(dto);
        // No events are logged for native loads, unlike reward and full-screen loads.
        TTAdSdk.getAdManager()
                .createAdNative(dto.context.getApplicationContext())
                .loadNativeAd(slot, new TTAdNative.NativeAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        listener.onError(errorCode, errorMsg);
                    }

                    @Override
                    public void onNativeAdLoad(List<TTNativeAd> list) {
                        GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "loadNativeAd() AdLoad");
                        List<NativeAd> nativeAdList = new ArrayList<>();
                        // A null list from the SDK becomes an empty list, so the caller always
                        // gets a non-null list.
                        if (list != null) {
                            for (TTNativeAd ttNativeAd : list) {
                                // Each SDK ad is wrapped in NativeAdAdapter, keeping the order the
                                // SDK gave.
                                nativeAdList.add(new NativeAdAdapter(ttNativeAd));
                            }
                        }
                        listener.onNativeAdLoad(nativeAdList);
                    }
                });
    }

    /**
     * 模板渲染广告
     *
     * @param slot     广告位参数
     * @param listener 回调
     */
    @Override
    public void loadNativeExpressAd(@NonNull Context context, AdSlot slot, @NonNull TTAdNative.NativeExpressAdListener listener) {
        Context applicationContext = context.getApplicationContext();
        // The caller's slot goes to the SDK as it is, since buildAdSlot is not used here, and both
        // callbacks are forwarded unchanged.
        TTAdSdk.getAdManager().createAdNative(applicationContext).loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                listener.onError(i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                listener.onNativeExpressAdLoad(list);
            }
        });
    }

    /**
     * 模板渲染广告显示
     *
     * @param activity                 宿主Activity
     * @param ad                       广告
     * @param interactionListener      交互回调
     * @param extraInteractionListener 不喜欢回调
     */
    @Override
    public void showNativeExpressAd(@NonNull final Activity activity, final TTNativeExpressAd ad, final TTNativeExpressAd.ExpressAdInteractionListener interactionListener, final TTAdDislike.DislikeInteractionCallback extraInteractionListener) {
        // All view work is posted to the main looper, so this can be called from any thread. The
        // listeners are installed before render() so that the render result reaches them.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            // One-element array lets the anonymous callbacks share the rendered view.
            // onRenderSuccess stores it and the dislike callbacks read it, and it stays null until
            // a render succeeds.
            private final View[] adView = new View[1];

            @Override
            public void run() {
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int i) {
                        interactionListener.onAdClicked(view, i);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        interactionListener.onAdShow(view, i);
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        interactionListener.onRenderFail(view, s, i);
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        // The caller is notified before the view is attached to the activity.
                        interactionListener.onRenderSuccess(view, v, v1);
                        adView[0] = view;
                        // The view is laid out at the rendered width and height, each converted
                        // through ForegroundChecker.dpToPx for this activity.
                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(ForegroundChecker.dpToPx(activity, v), ForegroundChecker.dpToPx(activity, v1));
                        ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
                        // Without a content view, the ad renders and the caller hears of success,
                        // but the view is never attached.
                        if (contentView != null) {
                            contentView.addView(view, layoutParams);
                        }
                    }
                });
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {
                        // The caller hears first, then the rendered view is removed if there is
                        // one; before a successful render adView[0] is null and nothing is
                        // removed.
                        extraInteractionListener.onCancel();
                        ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
                        if (contentView != null) {
                            if (adView[0] != null) {
                                contentView.removeView(adView[0]);
                            }
                        }
                    }

                    @Override
                    public void onSelected(int i, String s) {
                        // Any dislike selection removes the ad view the same way as cancel does.
                        extraInteractionListener.onSelected(i, s);
                        ViewGroup contentView = ((ViewGroup) activity.findViewById(android.R.id.content));
                        if (contentView != null) {
                            if (adView[0] != null) {
                                contentView.removeView(adView[0]);
                            }
                        }
                    }
                });
                // Rendering starts only after both the interaction and dislike callbacks are in
                // place.
                ad.render();
            }
        });
    }

    /**
     * Double-checked lazy creation, where the outer check skips the lock once the instance exists.
     */
    public static ToutiaoAdProvider getInstance() {
        if (instance == null) {
            synchronized (ToutiaoAdProvider.class) {
                if (instance == null) {
                    instance = new ToutiaoAdProvider();
                }
            }
        }

        return instance;
    }

    @Override
    public void loadStrategySplashAd(@NonNull Context context, @NonNull AdSlot slot, int timeout, @NonNull SplashAdListener listener) {
        // The strategy gate needs the server switch enabled and a non-empty device id from AppLog.
        // If either check fails, the listener gets error 1005 with the no_show_splash_ad text and
        // no load is attempted.
        SdkServerConfig.SplashStrategyConfig splashStrategyConfig = SdkConfigStore.getInstance().getSplashStrategyConfig();
        //开关未打开 或者 没有得到DID 时回调错误
        if (!splashStrategyConfig.isEnabled() || TextUtils.isEmpty(com.bytedance.applog.AppLog.getDid())) {
            listener.onError(1005, ResourceUtils.getInstance().getString("no_show_splash_ad"));
            return;
        }
        // loadSplashAd takes a TTAdNative.SplashAdListener, so SplashAdListener must be a subtype
        // of it for this listener to be passed through.
        handleSplashStrategy(context, slot, timeout, listener, splashStrategyConfig);

    }

    /**
     * Guarantees the SDK load call is made on the main thread. From another thread it re-posts
     * itself to the main looper and returns at once, so any exception from the load surfaces there
     * and not to the caller. The timeout goes to the SDK unchanged.
     */
    private void loadSplashAd(@NonNull final Context context, final AdSlot slot, @NonNull final TTAdNative.SplashAdListener listener, final int timeout) {
        if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // 如果不是主线程，则切换到主线程进行后续逻辑处理
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadSplashAd(context, slot, listener, timeout);
                }
            });
        } else {
            // 如果已经在主线程，直接执行加载开屏广告的逻辑
            Context applicationContext = context.getApplicationContext();
            // Each SDK callback is forwarded one to one to the caller's listener.
            TTAdSdk.getAdManager().createAdNative(applicationContext).loadSplashAd(slot, new TTAdNative.SplashAdListener(){
                @Override
                public void onError(int errorCode, String errorMsg) {
                    listener.onError(errorCode, errorMsg);
                }
                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    listener.onSplashAdLoad(ttSplashAd);
                }
                @Override
                public void onTimeout() {
                    listener.onTimeout();
                }
            }, timeout);
        }
    }

    @Override
    public void showSplashAd(@NonNull final Activity activity, @NonNull final TTSplashAd splashAd, @NonNull final TTSplashAd.AdInteractionListener listener) {
        // Show work is posted even when already on the main thread, so showSplashAd returns before
        // the view is added. The same handler is handed to SplashShowTask and later used for
        // removal.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new SplashShowTask(this, splashAd, activity, listener, handler));
    }

    /**
     * Posts the removal instead of running it inline, so it happens on the handler's thread after
     * the current callback returns. WindowManager.removeView throws if the view is not attached to
     * that manager at that moment.
     */
    final void removeSplashView(Handler handler, final WindowManager windowManager, final View splashView) {
        // 在主线程中执行 UI 操作
        handler.post(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(splashView);
            }
        });
    }

    @Override
    public boolean tryShowInstallDialogWhenExit(Context context, ExitInstallCallback exitInstallCallback) {
        // Returns the SDK's answer unchanged. The exit callback is optional, and a null one is
        // skipped when the SDK reports an exit install.
        return TTAdSdk.getAdManager().tryShowInstallDialogWhenExit(context, new ExitInstallListener() {
            @Override
            public void onExitInstall() {
                if (exitInstallCallback != null) {
                    exitInstallCallback.onExitInstall();
                }
            }
        });
    }

    /**
     * Validates the common DTO fields, then fills an AdSlot builder with the code id, deep-link
     * support, orientation and image size. Reward and banner DTOs add their own fields, and any
     * other type gets only the common ones.
     */
    private AdSlot buildAdSlot(LGBaseConfigAdDTO dto) {
        if (dto == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }
        if (dto.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }
        if (TextUtils.isEmpty(dto.codeID)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }

        // dto.expectedImageSize must be non-null at this point, because its width and height
        // become the accepted image size.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(dto.codeID)
                .setSupportDeepLink(dto.supDeekLink)
                .setOrientation(dto.videoPlayOrientation)
                .setImageAcceptedSize(dto.expectedImageSize.width, dto.expectedImageSize.height);

        // The casts assume dto.type matches the DTO's runtime class. A TYPE_REWARD_VIDEO value on
        // a DTO of another class would throw ClassCastException.
        switch (dto.type) {
            case TYPE_REWARD_VIDEO: {
                RewardVideoAdDTO rewardVideoDTO = (RewardVideoAdDTO) dto;

                // A user id is required only for reward videos. Reward name, amount and extra are
                // passed through without checks.
                if (TextUtils.isEmpty(rewardVideoDTO.userID)) {
                    throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
                } else {

                    builder.setUserID(rewardVideoDTO.userID);
                }
                builder.setRewardName(rewardVideoDTO.rewardName);
                builder.setRewardAmount(rewardVideoDTO.rewardAmount);
                builder.setMediaExtra(rewardVideoDTO.extra);
                break;
            }
            case TYPE_BANNER: {
                BannerAdDTO bannerAdDTO = (BannerAdDTO) dto;

                // Banner requests carry the caller's requested ad count and the type value taken
                // from LGBaseConfigAdDTO.Type.TYPE_BANNER.
                builder.setAdCount(bannerAdDTO.requestAdCount)
                        .setNativeAdType(LGBaseConfigAdDTO.Type.TYPE_BANNER.getType());
                break;
            }
            default:
                break;
        }


        // Logged for every slot that passes validation, after all builder fields are set.
        GameLog.i("LightGameLog", "fun_ad \u7f51\u76df\u5e7f\u544a", "codeID:" + dto.codeID + ",height:" + dto.expectedImageSize.height + ",width:" + dto.expectedImageSize.width);

        return builder.build();
    }

    /**
     * Dispatches on the strategy group. B1 allows one load per calendar day, and B2 loads while
     * its stored count is 0, resetting the count on a new day. B3 always loads, and any other
     * group refuses with code 1001. A refusal calls triggerSplashStrategy on the listener instead
     * of loading.
     */
    private void handleSplashStrategy(@NonNull Context context, @NonNull AdSlot slot, int timeout, @NonNull SplashAdListener listener, SdkServerConfig.SplashStrategyConfig splashStrategyConfig) {

        switch (splashStrategyConfig.getGroup()) {
            case B1:
                // Compares now with the last recorded B1 load time. A load earlier the same day
                // gives code 1002 instead of an ad.
                if (TimeUtils.isSameDay(System.currentTimeMillis(), SdkConfigStore.getInstance().getB1SplashTime())) {
                    listener.triggerSplashStrategy(1002, ResourceUtils.getInstance().getString("splash_ad_b1_group_message"));
                } else {
                    loadSplashAd(context, slot, listener, timeout);
                    // The time is recorded right after the load is started, not on success. A load
                    // that fails or times out therefore still uses up that day's B1 attempt.
                    SdkConfigStore.getInstance().recordB1SplashTime();
                }
                break;
            case B2:
                // The count is reset only when the stored B2 time falls on another day. That time
                // is written only when a load happens, as below.
                if (!TimeUtils.isSameDay(System.currentTimeMillis(), SdkConfigStore.getInstance().getB2SplashTime())) {
                    SdkConfigStore.getInstance().resetB2SplashCount();
                }
                if (SdkConfigStore.getInstance().getB2SplashCount() == 0) {
                    loadSplashAd(context, slot, listener, timeout);
                    // Recording today's time keeps the reset above from running again today, so
                    // the updated count carries over to later calls.
                    SdkConfigStore.getInstance().recordB2SplashTime();
                    SdkConfigStore.getInstance().updateB2SplashCount();
                } else {
                    // Each refused call also updates the count, and the value returned is
                    // formatted into the code 1003 message.
                    int splashADShowCount = SdkConfigStore.getInstance().updateB2SplashCount();
                    listener.triggerSplashStrategy(1003, String.format(ResourceUtils.getInstance().getString("splash_ad_b2_group_message"), splashADShowCount));
                }
                break;
            case B3:
                // B3 reads and writes no stored time or count.
                loadSplashAd(context, slot, listener, timeout);
                break;
            default:
                // Every group other than B1, B2 and B3 ends here and never starts a load.
                listener.triggerSplashStrategy(1001, ResourceUtils.getInstance().getString("splash_ad_a_group_message"));
        }

    }

}
