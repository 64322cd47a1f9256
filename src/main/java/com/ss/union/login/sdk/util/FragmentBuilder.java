/*
 * Collects fragment arguments in one Bundle through chained put calls; build then creates the page
 * class reflectively and attaches that Bundle.
 */
package com.ss.union.login.sdk.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds a page with its arguments: FragmentBuilder.create(Page.class).put("index", 1).build().
 */
public class FragmentBuilder {
    private final Class<? extends Fragment> pageClass;
    /**
     * There is one Bundle per builder, and a repeated key keeps the last value put. The same
     * Bundle object goes to every fragment built, so later puts also reach fragments already
     * built.
     */
    private final Bundle args = new Bundle();

    private FragmentBuilder(Class<? extends Fragment> pageClass) {
        this.pageClass = pageClass;
    }

    public static FragmentBuilder create(Class<? extends Fragment> pageClass) {
        return new FragmentBuilder(pageClass);
    }

    public FragmentBuilder put(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public FragmentBuilder put(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public FragmentBuilder put(String key, long value) {
        args.putLong(key, value);
        return this;
    }

    public Fragment build() {
        try {
            // Class.newInstance needs an accessible no-argument constructor; any failure becomes
            // an IllegalStateException naming the class.
            Fragment fragment = pageClass.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException("can not create " + pageClass, e);
        }
    }
}
