/*
 * Requests Android runtime permissions from a retained fragment and reports the outcome to one
 * PermissionCallback. request stores the callback, then either answers at once or calls
 * requestPermissions. In that case the answer arrives in onRequestPermissionsResult, which turns
 * the grant array into onGranted or onDenied. A new request replaces the stored callback, so only
 * the latest caller hears a pending result.
 */
package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    /**
     * Results that carry any other request code are ignored.
     */
    private static final int PERMISSION_CODE = 1;

    private Activity activity;
    private PermissionCallback callback;


    public interface PermissionCallback {

        void onDenied(List<String> deniedPermissions);

        void onGranted();
    }


    /**
     * 权限处理
     */
    public void request(String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        // Before onAttach has run, activity is still null, so the request is reported as denied.
        // The denied list is null here, not empty.
        if (activity == null || permissions == null || permissions.length == 0) {
            callback.onDenied(null);
            return;
        }
        // Below API 23 permissions are granted at install time, so the request succeeds without
        // asking. The same happens when every permission is already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasAllPermissions(permissions)) {
                requestPermissions(permissions, PERMISSION_CODE);
            } else {
                notifyGranted();
            }
        } else {
            notifyGranted();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance is attached again to the new activity after a configuration change,
        // while onCreate is not called again.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the callback across configuration changes, so a result
        // delivered after a rotation still reaches the caller.
        setRetainInstance(true);
        activity = getActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE) {
            // An interrupted request delivers empty arrays: it counts as denied, with an empty list.
            boolean hasPermission = grantResults.length > 0;
            List<String> deniedPermissions = new ArrayList<>();
            // Example: permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] give
            // onDenied([RECORD_AUDIO]). The index guard stops a shorter permissions array from
            // throwing.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (i < permissions.length)
                        deniedPermissions.add(permissions[i]);
                    hasPermission = false;
                }
            }
            if (hasPermission) {
                notifyGranted();
            } else {
                notifyDenied(deniedPermissions);
            }
        }
    }


    /**
     * 是否已经获得权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasAllPermissions(String[] permissions) {
        // request has already rejected a null array and a null activity before it calls this
        // method.
        if (permissions == null)
            return true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void notifyGranted() {
        if (callback != null)
            callback.onGranted();
    }

    private void notifyDenied(List<String> permissions) {
        if (callback != null)
            callback.onDenied(permissions);
    }

}
