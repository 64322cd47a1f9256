// Stand-in for the ad network SDK: the entry point that hands out the ad manager.
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();
    /** The configuration given at init; its download event logger gets the ad downloads' events. */
    static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(android.content.Context context, TTAdConfig adConfig) {
        config = adConfig;
        android.util.Log.i(TTAdManager.TAG, "init " + context.getPackageName());
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
