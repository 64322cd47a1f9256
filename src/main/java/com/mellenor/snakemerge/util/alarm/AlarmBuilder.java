/*
 * Schedules a one-shot broadcast alarm: the builder collects a flag, a delay and the broadcast
 * intent, and startNotify registers it with AlarmManager. The flag is the PendingIntent request
 * code, so setIntent must be called before startNotify.
 */
package com.mellenor.snakemerge.util.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时广播：flag 作为 PendingIntent 的 requestCode，同一 flag 的闹钟会被替换
 */
public class AlarmBuilder {
    private int flag;
    /**
     * Milliseconds counted from the moment startNotify is called; 0 by default, which fires at
     * once.
     */
    private long delayTime;
    private Intent intent;

    private AlarmBuilder(int flag) {
        this.flag = flag;
    }

    public static AlarmBuilder builder(int flag) {
        return new AlarmBuilder(flag);
    }

    public AlarmBuilder setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public AlarmBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public void startNotify(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // A PendingIntent with the same flag and an equal intent is updated rather than
        // duplicated, so set replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, flag, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Elapsed realtime counts time spent asleep and wakes the device; a delay of 60000 fires
        // one minute after this call.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayTime, pendingIntent);
    }
}
