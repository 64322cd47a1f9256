// Stand-in for the video editing SDK: output encode settings, kept as given.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    public int usage;
    public int width;
    public int height;
    public int fps;
    public int gopSize;
    public boolean hwEnc;
    public int bps;
    public int swCrf;
    public boolean remuxVideo;

    public static class Builder {
        private final VEVideoEncodeSettings settings = new VEVideoEncodeSettings();

        public Builder(int usage) {
            settings.usage = usage;
        }

        public Builder setVideoRes(int width, int height) {
            settings.width = width;
            settings.height = height;
            return this;
        }

        public Builder setFps(int fps) {
            settings.fps = fps;
            return this;
        }

        public Builder setGopSize(int gopSize) {
            settings.gopSize = gopSize;
            return this;
        }

        public Builder setHwEnc(boolean hwEnc) {
            settings.hwEnc = hwEnc;
            return this;
        }

        public Builder setBps(int bps) {
            settings.bps = bps;
            return this;
        }

        public Builder setSWCRF(int crf) {
            settings.swCrf = crf;
            return this;
        }

        public Builder setEnableRemuxVideo(boolean remux) {
            settings.remuxVideo = remux;
            return this;
        }

        public VEVideoEncodeSettings build() {
            return settings;
        }
    }
}
