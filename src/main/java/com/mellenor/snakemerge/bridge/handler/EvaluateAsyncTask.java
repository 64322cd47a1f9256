/*
 * Finds app markets off the main thread, then opens the game's detail page. doInBackground merges
 * the configured market names with the supported markets that are installed and drops duplicates.
 * onPostExecute opens the page in the market that matches the package-name suffix, or with no
 * market when the list is empty or the suffix is unknown. A known suffix whose market is not in
 * the list opens nothing.
 */
package com.mellenor.snakemerge.bridge.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellenor.snakemerge.util.AppUtils;
import com.mellenor.snakemerge.util.MarketUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 打开应用市场详情页，支持华为、魅族、oppo、vivo、小米、4399、好游快爆
 */
public class EvaluateAsyncTask extends AsyncTask<Void, Void, List<String>> {
    private Context context;

    public EvaluateAsyncTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        ArrayList<String> srcMarket = MarketUtils.getMarketListName();
        ArrayList<String> dstMarket = MarketUtils.getReleaseMarketList();
        ArrayList<String> marketList = MarketUtils.selectedInstalledAPPs(context, dstMarket); // 从支持的渠道中，获取已安装的渠道
        // A HashSet drops duplicates and loses order, which does not matter because onPostExecute
        // only tests membership.
        Set<String> setResult = new HashSet<>();
        setResult.addAll(srcMarket);
        setResult.addAll(marketList);
        return new ArrayList<>(setResult);
    }

    @Override
    protected void onPostExecute(List<String> marketList) {
        super.onPostExecute(marketList);
        String packageName = AppUtils.getPackageName();
        if (marketList.size() == 0) {
            MarketUtils.launchAppDetail(packageName, "");
        } else {
            // The target market is chosen from the suffix of the package name returned by
            // getPackageName.
            String marketName = getMarketName(packageName);
            if (!TextUtils.isEmpty(marketName)) {
                //这里判断两个渠道，是为了覆盖 oppo和oneplus 的渠道包
                for (String arr : marketList) {
                    // Example: a package ending in ".nearme.gamecenter" maps to com.oppo.market,
                    // and a list holding only com.oneplus.market still matches. launchAppDetail is
                    // still given com.oppo.market.
                    if (marketName.equals(arr) || (marketName.equals("com.oppo.market") && "com.oneplus.market".equals(arr))) {
                        MarketUtils.launchAppDetail(packageName, marketName);
                        break;
                    }
                }
            } else {
                MarketUtils.launchAppDetail(packageName, "");
            }
        }
    }

    /**
     * Suffixes are tested in order and the first match wins, e.g. "x.y.vivo" gives
     * com.bbk.appstore. The last branch compares two different literals and cannot match, so
     * unknown suffixes give "".
     */
    private static String getMarketName(String packageName) {
        if (packageName.endsWith(".huawei")) {
            return "com.huawei.appmarket";
        } else if (packageName.endsWith(".mz")) {
            return "com.meizu.mstore";
        } else if (packageName.endsWith(".nearme.gamecenter")) {
            return "com.oppo.market";
        } else if (packageName.endsWith(".vivo")) {
            return "com.bbk.appstore";
        } else if (packageName.endsWith(".mi")) {
            return "com.xiaomi.market";
        } else if (packageName.endsWith(".m4399")) {
            return "com.m4399.gamecenter";
        } else if ("ohayoo".equals("hykb")) {
            return "com.xmcy.hykb";
        }
        return "";
    }
}
