/*
 * Relays activity events from one shared instance to every registered listener. Callers invoke the
 * matching method on getInstance(). Each method logs the event name, then calls the same method on
 * each listener in registration order. Registration skips null and duplicates. Only onDestroy
 * walks a copy; the other loops walk the live list, so a listener that registers or unregisters
 * from inside one of them can make that loop throw ConcurrentModificationException.
 */
package com.mellenor.snakemerge.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.mellenor.snakemerge.util.LogUtil;

import java.util.ArrayList;

public class LifeCycleManager implements LifeCycleListener {
    /**
     * The order of registration is the order in which events reach the listeners.
     */
    private ArrayList<LifeCycleListener> listeners = new ArrayList<>();
    public void registerLifeCycle(LifeCycleListener lifeCycle) {
        // contains compares with equals, so a listener equal to one already registered is skipped
        // as a duplicate.
        if(lifeCycle != null && !listeners.contains(lifeCycle)) {
            listeners.add(lifeCycle);
        }
    }

    public void unregisterLifeCycle(LifeCycleListener lifeCycle) {
        // Removes the first equal entry; a listener that was never registered is ignored.
        if(lifeCycle != null) {
            listeners.remove(lifeCycle);
        }
    }

    /**
     * The nested holder class creates the instance on the first getInstance call, and JVM class
     * initialization makes that happen only once.
     */
    private static class SingletonHolder {
        private static final LifeCycleManager instance = new LifeCycleManager();
    }

    public static LifeCycleManager getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onResume() {
        LogUtil.i("LifeCycleManager", "onResume");
        for (LifeCycleListener ls : listeners) {
            ls.onResume();
        }
    }

    @Override
    public void onPause() {
        LogUtil.i("LifeCycleManager", "onPause");
        for (LifeCycleListener ls : listeners) {
            ls.onPause();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i("LifeCycleManager", "onDestroy");
        // A copy is walked here, because listeners such as AdSdk unregister in onDestroy.
        for (LifeCycleListener ls : new ArrayList<>(listeners)) {
            ls.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("LifeCycleManager", "onActivityResult");
        for (LifeCycleListener ls : listeners) {
            ls.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtil.i("LifeCycleManager", "onNewIntent");
        for (LifeCycleListener ls : listeners) {
            ls.onNewIntent(intent);
        }
    }

    @Override
    public void onRestart() {
        LogUtil.i("LifeCycleManager", "onRestart");
        for (LifeCycleListener ls : listeners) {
            ls.onRestart();
        }
    }

    @Override
    public void onStop() {
        LogUtil.i("LifeCycleManager", "onStop");
        for (LifeCycleListener ls : listeners) {
            ls.onStop();
        }
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.i("LifeCycleManager", "onBackPressed");
        for (LifeCycleListener ls : listeners) {
            // The first listener to return true ends the loop. With A false and B true, C is never
            // asked and the result is true. With no listeners, or none claiming the press, the
            // result is false.
            if(ls.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i("LifeCycleManager", "onConfigurationChanged");
        for (LifeCycleListener ls : listeners) {
            ls.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.i("LifeCycleManager", "onRestoreInstanceState");
        for (LifeCycleListener ls : listeners) {
            ls.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i("LifeCycleManager", "onSaveInstanceState");
        for (LifeCycleListener ls : listeners) {
            ls.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        LogUtil.i("LifeCycleManager", "onStart");
        for (LifeCycleListener ls : listeners) {
            ls.onStart();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        LogUtil.i("LifeCycleManager", "onCreate");
        for (LifeCycleListener ls : listeners) {
            ls.onCreate(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtil.i("LifeCycleManager", "onRequestPermissionsResult");
        for (LifeCycleListener ls : listeners) {
            // Every listener receives the same array objects, so a change one listener makes is
            // visible to those called after it.
            ls.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
