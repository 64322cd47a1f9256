/*
 * Combines a local AdConfigBuilder source with the server config source.
 */
package com.talvavia.ad.listener;

import com.talvavia.ad.config.AdConfigBuilder;

/**
 * 提供AD相关配置的接口
 */
public interface ConfigProvider extends ServerConfigSource {

    AdConfigBuilder getWeAdConfig();

}
