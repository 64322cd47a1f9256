/*
 * Passes host activity events on to registered listeners. It is itself an
 * ActivityLifecycleListener, so the host calls it once per event, and it then calls each listener
 * in registration order.
 */
package com.talvavia.framework;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 把宿主 Activity 的生命周期分发给注册的广告管理器。分发时遍历副本，监听者可在回调中注销
 */
public class ActivityLifecycleManager implements ActivityLifecycleListener {
    /**
     * The order here is the call order; the contains() check keeps each listener in the list at
     * most once.
     */
    private ArrayList<ActivityLifecycleListener> listeners = new ArrayList<>();

    private static class SingletonHolder {
        private static final ActivityLifecycleManager instance = new ActivityLifecycleManager();
    }

    public static ActivityLifecycleManager getInstance() {
        return SingletonHolder.instance;
    }

    public void registerLifeCycle(ActivityLifecycleListener listener) {
        // Null is ignored, and a listener already present is not added again, so registering twice
        // still means one call per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterLifeCycle(ActivityLifecycleListener listener) {
        // Removing a listener that was never registered does nothing.
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Activity activity) {
        // Iterating over a copy avoids ConcurrentModificationException when a listener unregisters
        // itself or another during dispatch; a removed listener still gets the current event, and
        // one added during dispatch first hears the next event.
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onDestroy(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifecycleListener ls : new ArrayList<>(listeners)) {
            ls.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
