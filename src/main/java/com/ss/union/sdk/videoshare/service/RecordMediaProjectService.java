/*
 * Foreground service that turns the screen-capture permission result into a MediaProjection and
 * hands it to MvEditorManager. onCreate posts a low-importance notification and enters the
 * foreground, creating the notification channel on Android O and later. onStartCommand reads the
 * result code and data Intent from the extras "code" and "data" and builds the projection from
 * them. Binding is not supported, because onBind returns null.
 */
package com.ss.union.sdk.videoshare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import app.videoedit.MvEditorManager;

public class RecordMediaProjectService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure while building the notification or entering the foreground is swallowed, so
        // a later start command still obtains the projection.
        try {
            NotificationCompat.Builder builder;
            NotificationManager manager;
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ID = "id_tt_game_record";//渠道id
            String CHANNEL_NAME = "录屏事件提醒";//渠道名
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created only when it does not already exist, so later creations
                // of the service reuse it.
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(true);
                    manager.createNotificationChannel(channel);
                }
            }
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(android.R.drawable.presence_video_online);//前台服务通知须有小图标
            builder.setWhen(System.currentTimeMillis());
            builder.setShowWhen(false);
            builder.setPriority(Notification.PRIORITY_MIN);//设置优先级
            builder.setAutoCancel(true);
            // 1001 is the notification id. stopForeground(true) in onDestroy removes this
            // notification again.
            startForeground(1001, builder.build());
        } catch (Throwable e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process died brings no intent and no recording to serve.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // -1 is used when the extra is missing. The code and data go unchanged into
        // getMediaProjection.
        int resultCode = intent.getIntExtra("code", -1);
        Intent resultData = intent.getParcelableExtra("data");
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, resultData);
        MvEditorManager.getInstance().setMediaProjection(mediaProjection);
        // Returns the default start mode from Service for a real start command.
        return super.onStartCommand(intent, flags, startId);
    }
}
