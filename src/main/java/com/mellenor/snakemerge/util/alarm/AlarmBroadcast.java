/*
 * Receiver for the app's alarm broadcast: it reads a notification id and title from the intent and
 * posts a notification whose tap opens the game. Broadcasts with any other action are ignored.
 */
package com.mellenor.snakemerge.util.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mellenor.snakemerge.R;

/**
 * 收到闹钟广播后发通知，点击打开游戏
 */
public class AlarmBroadcast extends BroadcastReceiver {
    private static final String CHANNEL_ID = "sm_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"sm_alarm_broadcast".equals(intent.getAction())) {
            return;
        }
        // The id is both the notification id and the PendingIntent request code, so a later alarm
        // with the same id replaces the earlier notification; missing extras give 0.
        int id = intent.getIntExtra("sm_notify", 0);
        String title = intent.getStringExtra("title");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service nothing is posted.
        if (manager == null) {
            return;
        }
        // 与桌面图标相同的启动 Intent：游戏已在运行时只把它切到前台
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // UPDATE_CURRENT refreshes extras of a matching PendingIntent; IMMUTABLE keeps other apps
        // from changing it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8.0; creating one that already exists makes no new
            // channel, so doing it on every alarm is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "游戏提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.sm_ic_notify)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
