/*
 * Requests one runtime permission through a headless PermissionFragment attached to the activity,
 * then runs next whether the permission is granted or denied.
 */
package com.mellenor.snakemerge.util;

import android.app.Activity;
import android.app.FragmentManager;

import java.util.List;

import app.permission.PermissionFragment;

/**
 * 申请单个运行时权限，无论授予或拒绝都接着执行 next
 */
public class PermissionUtil {
    private static final String TAG = "sm_permission";

    public static void requestPermission(Activity activity, final String permission, final Runnable next) {
        FragmentManager manager = activity.getFragmentManager();
        // The fragment is reused by tag, so repeated requests on one activity share a single
        // fragment.
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, TAG).commit();
            // Runs the pending add at once so the fragment is attached before request is called on
            // it.
            manager.executePendingTransactions();
        }
        // Both callbacks run next, so the caller continues either way and must check the
        // permission itself if it matters.
        fragment.request(new String[]{permission}, new PermissionFragment.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedPermissions) {
                LogUtil.i("PermissionUtil", "denied " + permission);
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onGranted() {
                LogUtil.i("PermissionUtil", "granted " + permission);
                if (next != null) {
                    next.run();
                }
            }
        });
    }
}
