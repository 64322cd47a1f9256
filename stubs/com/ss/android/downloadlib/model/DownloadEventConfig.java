// Stand-in for the ad SDK's download library: the event labels of a download click and its builder.
package com.ss.android.downloadlib.model;

public class DownloadEventConfig {
    public String clickButtonLabel;
    public String clickStartLabel;
    public String clickPauseLabel;
    public String clickContinueLabel;
    public String clickInstallLabel;
    public String clickOpenLabel;
    public String downloadFailedLabel;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;

    public static class Builder {
        private final DownloadEventConfig config = new DownloadEventConfig();

        public Builder setClickButtonLabel(String label) {
            config.clickButtonLabel = label;
            return this;
        }

        public Builder setClickStartLabel(String label) {
            config.clickStartLabel = label;
            return this;
        }

        public Builder setClickPauseLabel(String label) {
            config.clickPauseLabel = label;
            return this;
        }

        public Builder setClickContinueLabel(String label) {
            config.clickContinueLabel = label;
            return this;
        }

        public Builder setClickInstallLabel(String label) {
            config.clickInstallLabel = label;
            return this;
        }

        public Builder setClickOpenLabel(String label) {
            config.clickOpenLabel = label;
            return this;
        }

        public Builder setDownloadFailedLabel(String label) {
            config.downloadFailedLabel = label;
            return this;
        }

        public Builder setFlagA(boolean value) {
            config.flagA = value;
            return this;
        }

        public Builder setFlagB(boolean value) {
            config.flagB = value;
            return this;
        }

        public Builder setFlagC(boolean value) {
            config.flagC = value;
            return this;
        }

        public DownloadEventConfig build() {
            return config;
        }
    }
}
