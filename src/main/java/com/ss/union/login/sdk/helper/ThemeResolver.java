package com.ss.union.login.sdk.helper;

import android.content.res.Resources;

import com.ss.union.gamecommon.util.AppUtils;
import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * Picks the night variant of a resource ("<name>_night" of the same type) when night mode is on
 * and the variant exists.
 */
public class ThemeResolver {
    public static int resolve(int resId, boolean night) {
        if (!night || resId == 0) {
            return resId;
        }
        try {
            Resources res = AppUtils.getAppContext().getResources();
            int nightId = ResourceUtils.getInstance().getResId(res.getResourceTypeName(resId),
                    res.getResourceEntryName(resId) + "_night");
            return nightId != 0 ? nightId : resId;
        } catch (Exception e) {
            return resId;
        }
    }
}
