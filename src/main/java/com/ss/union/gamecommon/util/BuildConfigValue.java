/*
 * Reports whether the app's generated BuildConfig.DEBUG flag is true, finding it by reflection
 * from the package name taken on the first init call. init must run before getInstance, which
 * otherwise throws IllegalArgumentException, and isDebug reads the field again on each call.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;

import java.lang.reflect.Field;

public class BuildConfigValue {
    private static BuildConfigValue instance;
    private static String packageName;

    private BuildConfigValue(Context context) {
        loadPackageName(context);
    }


    /**
     * Only the first call stores a package name, and later contexts are ignored; a null context
     * still creates the instance but leaves the name unset, so isDebug returns false.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ResourceUtils.class) {
                if (instance == null) {
                    instance = new BuildConfigValue(context);
                }
            }
        }
    }

    private static void loadPackageName(Context context) {
        if (context != null) {
            packageName = context.getApplicationContext().getPackageName();
        }

    }

    @SuppressWarnings("rawtypes")
    private Object readDebugFlag() {
        Object obj = null;
        try {
            // 获取类名
            Class clazz = Class.forName(packageName + ".BuildConfig");
            //获取属性名
            Field field = clazz.getField("DEBUG");
            // 由于获取到的属性是静态的属性，所以参数为null
            obj = field.get(null);
        } catch (Exception e1) {
            // A missing class or field, or any other reflection failure, yields null, which
            // isDebug turns into false.
            return null;
        }

        return obj;
    }

    public static BuildConfigValue getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalArgumentException("BuildConfigValue is not init");
        }
    }


    public boolean isDebug() {
        Object obj = readDebugFlag();
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return false;
    }


}
