/*
 * Handler that passes messages to a weakly held callback and drops them once that callback has
 * been collected.
 */
package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用回调的Handler，页面销毁后不再收到消息。
 */
public class DelayHandler extends Handler {
    /**
     * The caller must keep its own strong reference to the callback; otherwise the callback can be
     * collected and later messages are dropped silently.
     */
    private final WeakReference<HandlerCallback> callbackRef;

    public interface HandlerCallback {
        void handleMsg(Message msg);
    }

    /**
     * Binds to the calling thread's Looper, which must exist or Handler's constructor throws.
     */
    public DelayHandler(HandlerCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public DelayHandler(Looper looper, HandlerCallback callback) {
        super(looper);
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerCallback callback = callbackRef.get();
        if (callback != null && msg != null) {
            callback.handleMsg(msg);
        }
    }
}
