/*
 * Extends the base ad settings with a user name, app name, width and height; the reward video
 * provider reads both names.
 */
package com.mellenor.snakemerge.ad;

import com.talvavia.adbase.config.BaseAdConfig;

public class AdConfig extends BaseAdConfig {
    public String userName;
    public String appName;
    public int width;
    public int height;

    public AdConfig(String key, String pos, String tag, int count) {
        super(key, pos, tag, count);
    }
}
