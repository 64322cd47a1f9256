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

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            config.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setInstallId(String installId) {
            config.installId = installId;
            return this;
        }

        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public Builder setContext(Context context) {
            config.context = context;
            return this;
        }

        public Builder setRegionType(RegionType region) {
            config.region = region;
            return this;
        }

        public BdTuringConfig build(int appKey) {
            config.appKey = appKey;
            return config;
        }
    }
}
