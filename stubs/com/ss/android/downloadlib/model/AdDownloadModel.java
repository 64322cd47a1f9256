// Stand-in for the ad SDK's download library: the ad download model and its builder.
package com.ss.android.downloadlib.model;

public class AdDownloadModel extends DownloadModel {

    public static class Builder {
        private final AdDownloadModel model = new AdDownloadModel();

        public Builder setId(long id) {
            model.id = id;
            return this;
        }

        /** Extra JSON text. */
        public Builder setExtra(String extra) {
            model.extra = extra;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            model.url = url;
            return this;
        }

        public Builder setPackageName(String packageName) {
            model.packageName = packageName;
            return this;
        }

        /** App name. */
        public Builder setAppName(String name) {
            model.name = name;
            return this;
        }

        /** Value sent back with every event of this download. */
        public Builder setExtValue(long extValue) {
            model.extValue = extValue;
            return this;
        }

        public AdDownloadModel build() {
            return model;
        }
    }
}
