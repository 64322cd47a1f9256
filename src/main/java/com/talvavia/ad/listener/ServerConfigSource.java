/*
 * Delivers ad configuration through a callback instead of a return value.
 */
package com.talvavia.ad.listener;

/**
 * 服务器下发的Ad配置接口
 */
public interface ServerConfigSource {
    void getServerConfig(ConfigCallback configCallback);

}
