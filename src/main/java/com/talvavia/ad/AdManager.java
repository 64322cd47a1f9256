package com.talvavia.ad;

import android.app.Activity;

import com.talvavia.ad.report.AdReporter;
import com.talvavia.ad.util.AdLog;
import com.talvavia.adbase.config.BaseAdConfig;

import java.util.HashMap;

/**
 * 按广告 tag 统计连续加载失败次数，达到配置的 count 后停止加载
 */
public class AdManager {
    private HashMap<String, Integer> failTimes = new HashMap<>();

    private static class SingletonHolder {
        private static final AdManager instance = new AdManager();
    }

    public static AdManager getInstance() {
        return SingletonHolder.instance;
    }

    public void onLoadFail(BaseAdConfig config) {
        Integer times = failTimes.get(config.tag);
        failTimes.put(config.tag, times == null ? 1 : times + 1);
    }

    public void onLoadSuccess(BaseAdConfig config) {
        failTimes.remove(config.tag);
    }

    public boolean hasReachFailTimesThreshold(BaseAdConfig config) {
        Integer times = failTimes.get(config.tag);
        return config.count > 0 && times != null && times >= config.count;
    }

    public void reportStopLoad(Activity activity, BaseAdConfig config) {
        AdLog.i("AdManager", config.tag + " " + AdReporter.AD_MSG_STOP_LOAD);
        HashMap<String, String> param = new HashMap<>();
        param.put(AdReporter.AD_PROVIDER, config.tag);
        AdReporter.getInstance().onNormalEvent(activity, AdReporter.AD_MSG_STOP_LOAD, param);
    }
}
