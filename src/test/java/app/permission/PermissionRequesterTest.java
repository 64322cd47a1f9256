/*
 * Checks PermissionRequester against Robolectric's runtime-permission flow. Each request starts
 * the system request intent carrying the asked names, and the shadow activity answers it with
 * per-name results. A mixed answer must reach onDenied with only the refused name. An interrupted
 * dialog, answered with RESULT_CANCELED and empty arrays, must also end in onDenied, with an empty
 * list, because nothing was granted.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    @Test
    public void requestIsAnsweredToItsCallbackWithTheDeniedPermissionsAndAnInterruptedOneIsDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        String[] asked = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        // Each callback appends a string, so the order and content of every answer can be compared
        // in one assert.
        PermissionFragment.PermissionCallback callback = new PermissionFragment.PermissionCallback() {
            @Override
            public void onDenied(List<String> deniedPermissions) {
                answers.add("denied " + deniedPermissions);
            }

            @Override
            public void onGranted() {
                answers.add("granted");
            }
        };
        new PermissionRequester(activity).request(asked, callback);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The request intent lists the names in the order they were asked.
        assertEquals(Arrays.asList(asked), Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        // The answer is delivered through the main looper, so idling it is needed before the
        // callback has run.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("denied [android.permission.RECORD_AUDIO]"), answers);
        // the dialog is interrupted: the system answers with empty arrays, and nothing was granted
        new PermissionRequester(activity).request(asked, callback);
        // A new requester on the same activity makes a second, separate request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[0])
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[0]));
        ShadowLooper.idleMainLooper();
        // The first entry is unchanged, so the first request's callback was not called again by
        // the second answer.
        assertEquals(Arrays.asList("denied [android.permission.RECORD_AUDIO]", "denied []"), answers);
    }
}
