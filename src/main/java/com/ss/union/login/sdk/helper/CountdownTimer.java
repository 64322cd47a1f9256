package com.ss.union.login.sdk.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down the seconds until an SMS code may be sent again, ticking once a second on the main
 * thread until it reaches 0. Paused and resumed with the page. The start is wall-clock time (when the code was sent);
 * the count runs on the elapsed-time clock, which the user cannot set.
 */
public class CountdownTimer {
    public interface Listener {
        void onTick(long secondsLeft);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private long endMillis;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = (endMillis - SystemClock.elapsedRealtime() + 999) / 1000;
            listener.onTick(Math.max(left, 0));
            if (left > 0 && !paused) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownTimer(long startMillis, int seconds, Listener listener) {
        this.listener = listener;
        start(startMillis, seconds);
    }

    public void start(long now, int seconds) {
        endMillis = SystemClock.elapsedRealtime() + now + seconds * 1000L - System.currentTimeMillis();
        handler.removeCallbacks(tick);
        if (!paused) {
            handler.post(tick);
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        paused = false;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }
}
