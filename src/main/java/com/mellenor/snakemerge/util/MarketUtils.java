/*
 * Lists the supported app market packages, filters a list down to the installed ones and opens an
 * app's details page in a market. The release list starts from the supported list and appends more
 * markets, and each call builds a new list.
 */
package com.mellenor.snakemerge.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.mellenor.snakemerge.SMApplication;

import java.util.ArrayList;

/**
 * 应用市场：支持的市场包名，已安装的筛选，打开详情页
 */
public class MarketUtils {

    /**
     * 支持跳转详情页的市场
     */
    public static ArrayList<String> getMarketListName() {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.huawei.appmarket");
        list.add("com.meizu.mstore");
        list.add("com.oppo.market");
        list.add("com.bbk.appstore");
        list.add("com.xiaomi.market");
        return list;
    }

    /**
     * 游戏发布的市场
     */
    public static ArrayList<String> getReleaseMarketList() {
        // A new list each time, so appending never changes the supported list; the result has 8
        // entries, the 5 supported markets first.
        ArrayList<String> list = getMarketListName();
        list.add("com.oneplus.market");
        list.add("com.m4399.gamecenter");
        list.add("com.xmcy.hykb");
        return list;
    }

    /**
     * Keeps the order of pkgs; a package counts as installed when getPackageInfo finds it, and
     * NameNotFoundException means it is skipped.
     */
    public static ArrayList<String> selectedInstalledAPPs(Context context, ArrayList<String> pkgs) {
        ArrayList<String> installed = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String pkg : pkgs) {
            try {
                pm.getPackageInfo(pkg, 0);
                installed.add(pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installed;
    }

    /**
     * marketPkg 为空时由系统选择市场
     */
    public static void launchAppDetail(String appPkg, String marketPkg) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
            if (!TextUtils.isEmpty(marketPkg)) {
                // Only a non-empty marketPkg pins the intent to one market; otherwise the system
                // resolves or offers a chooser.
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started from the application context, which is why NEW_TASK is added above.
            SMApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
