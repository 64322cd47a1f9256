/*
 * Hides or shows a fragment's root view by switching it between GONE and VISIBLE, and adds or
 * removes fragments through a fragment manager. Register and restore touch only the view, so the
 * fragment stays attached and keeps its state.
 */
package com.ss.union.gamecommon.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 在页面上叠加子页面：registerFragment隐藏当前页面，restoreFragment再显示，unregisterFragment移除子页面。
 */
public class FragmentUtils {

    public static void registerFragment(Fragment fragment) {
        // A fragment with no view yet, or whose view is gone, is left alone.
        if (fragment.getView() != null) {
            fragment.getView().setVisibility(android.view.View.GONE);
        }
    }

    public static void restoreFragment(Fragment fragment) {
        if (fragment.getView() != null) {
            fragment.getView().setVisibility(android.view.View.VISIBLE);
        }
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // commitAllowingStateLoss lets the add run even after the activity saved its state.
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public static void unregisterFragment(Fragment fragment) {
        // A fragment that is not attached has no manager, so there is nothing to remove.
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
