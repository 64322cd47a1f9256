/*
 * Prefixes a path with a service base address; only the portal base can be overridden through a
 * system property.
 */
package com.ss.union.gamecommon.util;

/**
 * Url 拼接辅助类
 */
public class UrlHelper {

    // 服务地址可由系统属性 sdk.server.url 指定
    protected static String portalUrl(String path) {
        return System.getProperty("sdk.server.url", "https://portal.example") + path;
    }

    protected static String openApiUrl(String path) {
        return "https://open-api.example" + path;
    }

}
