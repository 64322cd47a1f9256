/*
 * Runs the app as a launcher would and prints each screen, without asserting anything. start
 * follows a queue of started intents. For each one it builds the activity, answers its permission
 * requests via next, runs 6 s of looper time, prints the view tree and latest toast, and queues
 * any activities started meanwhile. At most 10 activities are built, so activities that keep
 * starting one another still let the run end.
 */
package com.mellenor.snakemerge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.server.SdkServer;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the SDK's server stand-in, then the program as a launcher does and prints what is on the screen. Not a test: surefire's default includes
 * skip it; run it with {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Prints whatever SdkServer.start returns, started before the application code runs.
        System.out.println("== SDK server stand-in at " + SdkServer.start());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        Activity activity = null;
        Deque<Intent> started = new ArrayDeque<>();
        started.add(intent);
        // Stops when the queue is empty or after the tenth activity.
        for (int step = 0; !started.isEmpty() && step < 10; step++) {
            intent = started.poll();
            Class<? extends Activity> cls = activityClass(intent);
            System.out.println("== start " + cls.getName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // next runs before and after idling: first for requests made during setup, then for
            // those posted while the looper ran.
            next(app, activity, started);
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            print(activity);
            next(app, activity, started);
        }
        // Runs the main-looper tasks still queued before reporting the last activity built.
        shadowOf(Looper.getMainLooper()).idle();
        if (activity != null) {
            System.out.println("== finally on " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        }
    }

    /**
     * Answers the activity's runtime permission requests (granted, as a user would tap) in turn and adds the activities
     * it started to {@code started}, in the order started.
     */
    static void next(Application app, Activity activity, Deque<Intent> started) {
        Intent intent;
        // Drains Robolectric's queue of started activities; permission requests are answered in
        // place and all other intents are queued.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                started.add(intent);
                continue;
            }
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            System.out.println("== " + activity.getClass().getSimpleName() + " asks permission " + Arrays.toString(names));
            shadowOf(app).grantPermissions(names);
            // A new int array is all zeros, PERMISSION_GRANTED, so every asked permission is
            // answered as granted.
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, answer);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the class named by the intent's component; a name missing from the classpath
            // becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("activity " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        // Prints the whole window from its decor view, so system-added containers appear around
        // the content.
        printView(activity.getWindow().getDecorView(), "  ");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printView(View view, String indent) {
        // Views with NO_ID or a non-positive id print without an id.
        String id = view.getId() != View.NO_ID && view.getId() > 0 ? " #" + safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first recursion, adding two spaces of indent per level.
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // Ids with no resource entry make getResourceEntryName throw, so the numeric id is
            // printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
