/*
 * Forwards named ad events with string parameters to one pluggable Reporter through a single
 * shared instance. Until setReporter supplies a reporter, onNormalEvent does nothing. The
 * constants are keys and messages for the parameter map.
 */
package com.talvavia.ad.report;

import android.content.Context;

import java.util.HashMap;

public class AdReporter {

    private Reporter reporter;

    private AdReporter() {
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it, and class
     * initialisation in the JVM makes sure only one instance is created.
     */
    private static class ReporterHolder {
        private static final AdReporter instance = new AdReporter();
    }

    public static AdReporter getInstance() {
        return ReporterHolder.instance;
    }

    public static final String AD_TYPE = "adType"; // 广告类型
    public static final String AD_PROVIDER = "adProvider"; // 广告提供商
    public static final String AD_MSG_NO_LOAD = "no_load_due_to_threshold"; // 由于阈值限制没有加载广告
    public static final String AD_MSG_LOAD_ERROR = "load_error"; // 广告加载失败
    public static final String AD_MSG_STOP_LOAD = "stop_load"; // 广告停止加载

    public void onNormalEvent(Context context, String id, HashMap<String, String> param) {
        if (reporter != null) {
            reporter.report(context, id, param);
        }
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public interface Reporter {
        void report(Context context, String id, HashMap<String, String> param);
    }
}
