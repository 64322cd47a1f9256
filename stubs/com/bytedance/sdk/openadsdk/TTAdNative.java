// Stand-in for the ad network SDK: loads plain placeholder ads. Each load answers on the main
// thread after a short delay, as a network load would; no ad server is contacted. A video ad's
// file is reported cached a second after the ad itself.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private static final long LOAD_DELAY_MS = 300;
    private static final long CACHE_DELAY_MS = 1000;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        Log.i(TTAdManager.TAG, "loadRewardVideoAd codeId:" + slot.codeId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (offline()) {
                    listener.onError(-2, "network error");
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                    }
                }, CACHE_DELAY_MS);
            }
        }, LOAD_DELAY_MS);
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        Log.i(TTAdManager.TAG, "loadFullScreenVideoAd codeId:" + slot.codeId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (offline()) {
                    listener.onError(-2, "network error");
                    return;
                }
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoCached();
                    }
                }, CACHE_DELAY_MS);
            }
        }, LOAD_DELAY_MS);
    }

    /**
     * In this stub a native load always delivers ads and never calls onError, not even offline,
     * whereas the real SDK reports a failed request through onError.
     */
    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<TTNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeAd(context, slot, i));
                }
                listener.onNativeAdLoad(ads);
            }
        }, LOAD_DELAY_MS);
    }

    /**
     * Express loads likewise never fail in this stub; the real SDK can answer with onError
     * instead.
     */
    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(slot));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        }, LOAD_DELAY_MS);
    }

    /**
     * The placeholder loads well within any timeout; a timeout shorter than the load delay is
     * reported through onTimeout.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        if (timeout > 0 && timeout < LOAD_DELAY_MS) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onTimeout();
                }
            }, timeout);
            return;
        }
        // A splash load that passes the timeout check always succeeds in this stub and onError is
        // never called, unlike the real SDK on a failed request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(context, slot));
            }
        }, LOAD_DELAY_MS);
    }

    /**
     * Video loads fail while the device has no network, as a real ad request would.
     */
    private boolean offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);

        void onTimeout();
    }
}
