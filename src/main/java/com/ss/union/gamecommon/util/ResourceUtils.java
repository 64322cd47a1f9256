/*
 * Finds resource ids by type and name with Resources.getIdentifier in the app's own package. It
 * works from a lazily created singleton that keeps the context AppUtils supplies on the first
 * getInstance call. getResId, getIdentifier, getId and getLayoutId all forward to getResourceId.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;

/**
 * 按名称查找资源id，资源位于应用包名下。
 */
public class ResourceUtils {
    /**
     * volatile makes the double-checked creation hand a fully built instance to other threads.
     */
    private static volatile ResourceUtils instance;
    private final Context context;

    private ResourceUtils(Context context) {
        this.context = context;
    }

    public static ResourceUtils getInstance() {
        if (instance == null) {
            synchronized (ResourceUtils.class) {
                if (instance == null) {
                    instance = new ResourceUtils(AppUtils.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when no resource of that type and name exists.
     */
    public int getResourceId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getResId(String type, String name) {
        return getResourceId(type, name);
    }

    public int getIdentifier(String type, String name) {
        return getResourceId(type, name);
    }

    public int getId(String type, String name) {
        return getResourceId(type, name);
    }

    public int getLayoutId(String name) {
        return getResourceId("layout", name);
    }

    public String getString(String name) {
        // A missing name gives id 0, and getString(0) throws Resources.NotFoundException.
        return context.getString(getResourceId("string", name));
    }
}
