/*
 * Requests runtime permissions through a PermissionFragment with no UI, attached to the activity
 * under a fixed tag. A request reuses the fragment that is already attached if there is one;
 * otherwise it adds a new one and commits it at once, then forwards the permissions and callback.
 */
package app.permission;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * 运行时权限申请：在Activity上挂一个无界面的PermissionFragment来发起申请并接收结果。
 */
public class PermissionRequester {
    private static final String FRAGMENT_TAG = "app.permission.PermissionFragment";
    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void request(String[] permissions, PermissionFragment.PermissionCallback callback) {
        FragmentManager manager = activity.getFragmentManager();
        // The fixed tag lets later requests find the same fragment instead of stacking new ones.
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // The fragment must be created before request(), or it reports the request as denied.
            manager.executePendingTransactions();
        }
        fragment.request(permissions, callback);
    }
}
