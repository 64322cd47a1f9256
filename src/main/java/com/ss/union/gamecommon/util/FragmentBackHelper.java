/*
 * Routes a back press first to visible fragments that implement BackPressHandler, then pops the
 * fragment back stack if none consumes it. popBackStack returns true when the press was consumed,
 * so a caller can fall back to default back handling on false.
 */
package com.ss.union.gamecommon.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentBackHelper {

    public interface BackPressHandler {
        boolean handleBackPress();
    }

    public static boolean popBackStack(FragmentManager fragmentManager) {
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            // Walking from the end of the list gives later entries first refusal, and the first
            // handler returning true stops the walk.
            for (int i = fragmentList.size() - 1; i >= 0; i--) {
                Fragment fragment = fragmentList.get(i);
                if (handleBack(fragment)) {
                    return true;
                }
            }

            int backStack = fragmentManager.getBackStackEntryCount();
            if (backStack > 0) {
                // The pop runs synchronously, so the stack has already changed when true is
                // returned.
                fragmentManager.popBackStackImmediate();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean popBackStack(FragmentActivity activity) {
        return popBackStack(activity.getSupportFragmentManager());
    }

    public static boolean handleBack(Fragment fragment) {
        if (fragment != null
                && fragment.isVisible()
                && fragment instanceof BackPressHandler) {
            return ((BackPressHandler) fragment).handleBackPress();
        } else {
            return false;
        }
    }
}
