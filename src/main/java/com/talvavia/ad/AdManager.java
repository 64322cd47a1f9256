/*
 * Keeps, per ad tag, a count of consecutive load failures and the time of the latest one;
 * hasReachFailTimesThreshold reads both to decide whether loading is paused.
 */
package com.talvavia.ad;

import android.app.Activity;
import android.os.SystemClock;

import com.talvavia.ad.report.AdReporter;
import com.talvavia.ad.util.AdLog;
import com.talvavia.adbase.config.BaseAdConfig;

import java.util.HashMap;

/**
 * 按广告 tag 统计连续加载失败次数，连续失败 FAIL_TIMES_THRESHOLD 次后停止加载 STOP_LOAD_TIME，之后重新计数
 */
public class AdManager {
    static final int FAIL_TIMES_THRESHOLD = 3;
    static final long STOP_LOAD_TIME = 60 * 1000;
    /**
     * Cleared for a tag by a success or by an expired pause, after which counting restarts at one.
     */
    private HashMap<String, Integer> failTimes = new HashMap<>();
    private HashMap<String, Long> lastFailTime = new HashMap<>();

    private static class SingletonHolder {
        private static final AdManager instance = new AdManager();
    }

    public static AdManager getInstance() {
        return SingletonHolder.instance;
    }

    public void onLoadFail(BaseAdConfig config) {
        Integer times = failTimes.get(config.tag);
        failTimes.put(config.tag, times == null ? 1 : times + 1);
        // Uses the elapsed-time clock, so a change of wall-clock time does not shorten or extend
        // the pause.
        lastFailTime.put(config.tag, SystemClock.elapsedRealtime());
    }

    public void onLoadSuccess(BaseAdConfig config) {
        failTimes.remove(config.tag);
    }

    public boolean hasReachFailTimesThreshold(BaseAdConfig config) {
        Integer times = failTimes.get(config.tag);
        if (times == null || times < FAIL_TIMES_THRESHOLD) {
            return false;
        }
        // Example: failures at 0 s, 5 s and 10 s make the count 3, so this returns true until 70
        // s, when the count is dropped and loading resumes.
        if (SystemClock.elapsedRealtime() - lastFailTime.get(config.tag) >= STOP_LOAD_TIME) {
            failTimes.remove(config.tag);
            return false;
        }
        return true;
    }

    public void reportStopLoad(Activity activity, BaseAdConfig config) {
        AdLog.i("AdManager", config.tag + " " + AdReporter.AD_MSG_STOP_LOAD);
        HashMap<String, String> param = new HashMap<>();
        param.put(AdReporter.AD_PROVIDER, config.tag);
        AdReporter.getInstance().onNormalEvent(activity, AdReporter.AD_MSG_STOP_LOAD, param);
    }
}
