// Stand-in for the captcha SDK: its settings (app id, channel, versions, device, region).
package com.bytedance.bdturing;

import android.content.Context;

public class BdTuringConfig {
    public enum RegionType {
        REGION_CHINA
    }

    String appId;
    String channel;
    String sdkVersion;
    String appVersion;
    String deviceId;
    String installId;
    String language;
    RegionType region;
    Context context;
    int appKey;

    public static class Builder {
        private final BdTuringConfig config = new BdTuringConfig();

        public Builder a(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder b(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder c(String sdkVersion) {
            config.sdkVersion = sdkVersion;
            return this;
        }

        public Builder d(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder e(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder f(String installId) {
            config.installId = installId;
            return this;
        }

        public Builder g(String language) {
            config.language = language;
            return this;
        }

        public Builder a(Context context) {
            config.context = context;
            return this;
        }

        public Builder a(RegionType region) {
            config.region = region;
            return this;
        }

        public BdTuringConfig a(int appKey) {
            config.appKey = appKey;
            return config;
        }
    }
}
