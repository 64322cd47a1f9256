package com.ss.union.gamecommon.util;

/**
 * Url 拼接辅助类
 */
public class UrlHelper {

    protected static String portalUrl(String path) {
        return "https://portal.example" + path;
    }

    protected static String openApiUrl(String path) {
        return "https://open-api.example" + path;
    }

}
