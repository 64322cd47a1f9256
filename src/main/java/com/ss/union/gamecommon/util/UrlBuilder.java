/*
 * Holds an address string and returns it unchanged from toString.
 */
package com.ss.union.gamecommon.util;

/**
 * 请求地址。公共参数由ExtraParamsInterceptor加在请求体里，这里只保存地址。
 */
public class UrlBuilder {
    private final String url;

    public UrlBuilder(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
