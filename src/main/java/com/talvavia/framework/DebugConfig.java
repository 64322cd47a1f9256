/*
 * Global debug switch, false until init sets it.
 */
package com.talvavia.framework;

/**
 * 广告框架调试开关，打开后 AdLog 输出日志
 */
public class DebugConfig {
    public static boolean DEBUG = false;

    public static void init(boolean debug) {
        DEBUG = debug;
    }
}
