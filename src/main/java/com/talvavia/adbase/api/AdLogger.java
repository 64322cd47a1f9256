/*
 * Sink for ad log lines, handed to each platform through AdProvider.setLog.
 */
package com.talvavia.adbase.api;

/**
 * 广告日志输出
 */
public interface AdLogger {
    void log(String tag, String msg);
}
