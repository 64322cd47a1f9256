/*
 * Receives the AdConfig that a ServerConfigSource's getServerConfig delivers.
 */
package com.talvavia.ad.listener;

import com.talvavia.ad.config.AdConfig;

public interface ConfigCallback {
    void callback(AdConfig config);
}
