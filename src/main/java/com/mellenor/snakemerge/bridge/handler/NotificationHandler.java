/*
 * Schedules local reminder alarms through AlarmBuilder: one two hours after the request, and a
 * pair at three and seven days on exit. Each alarm carries an explicit broadcast Intent for the
 * AlarmBroadcast class, with an "sm_notify" flag extra and a title, and the same flag is passed to
 * AlarmBuilder.builder. When needDebug is true the delays shrink to 5, 10 and 20 seconds.
 */
package com.mellenor.snakemerge.bridge.handler;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mellenor.snakemerge.SMApplication;
import com.mellenor.snakemerge.util.AppUtils;
import com.mellenor.snakemerge.util.alarm.AlarmBuilder;

public class NotificationHandler {
    private static boolean needDebug = false;
    /**
     * Milliseconds: two hours is 7,200,000. Seven days is 604,800,000, which is computed in int
     * arithmetic and still fits under the int limit.
     */
    private static final long TwoHour = 60 * 60 * 1000 * 2;
    private static final long ThreeDay = 60 * 60 * 1000 * 24 * 3;
    private static final long SevenDay = 60 * 60 * 1000 * 24 * 7;
    private static final long OneHour = 60 * 60 * 1000 * 1;

    /**
     * Each flag is both the "sm_notify" extra and the argument to AlarmBuilder.builder, one per
     * reminder kind.
     */
    private static final int Flag_Two_hour = 1;
    private static final int Flag_Three_Day = 2;
    private static final int Flag_Seven_Day = 3;

    /**
     * 闲置两个小时后，推送
     */
    public static void notifyAlarm2HourLater(String title) {
        Intent intent = getAlarmIntent();
        intent.putExtra("sm_notify", Flag_Two_hour);
        intent.putExtra("title", title);
        Application application = SMApplication.getInstance();
        AlarmBuilder.builder(Flag_Two_hour)
                .setDelayTime(needDebug? 5*1000: TwoHour)
                .setIntent(intent)
                .startNotify(application);
    }

    /**
     * 用户退出游戏时，推送
     */
    public static void notifyExitGameAlarm() {
        // Both the three-day and the seven-day reminders are scheduled together.
        notifyAlarm3DayLater();
        notifyAlarm7DayLater();
    }

    /**
     * 三天未登入
     */
    private static void notifyAlarm3DayLater() {
        Intent intent = getAlarmIntent();
        intent.putExtra("sm_notify", Flag_Three_Day);
        intent.putExtra("title", "3天没见到主人，蛇宝们很想主人呢！");
        Application application = SMApplication.getInstance();
        AlarmBuilder.builder(Flag_Three_Day)
                .setDelayTime(needDebug? 10*1000: ThreeDay)
                .setIntent(intent)
                .startNotify(application);
    }

    /**
     * 七天未登入
     */
    private static void notifyAlarm7DayLater() {
        Intent intent = getAlarmIntent();
        intent.putExtra("sm_notify", Flag_Seven_Day);
        intent.putExtra("title", "7天没见到主人呢，主人你还记得我吗？");
        Application application = SMApplication.getInstance();
        AlarmBuilder.builder(Flag_Seven_Day)
                .setDelayTime(needDebug? 20 * 1000: SevenDay)
                .setIntent(intent)
                .startNotify(application);
    }

    /**
     * 构造发往本应用闹钟广播接收器的Intent
     */
    private static Intent getAlarmIntent() {
        String action = "sm_alarm_broadcast";
        Intent intent = new Intent();

        Context context = SMApplication.getInstance();
        // A package context for the app's own package is tried first. If that name is not found,
        // the application context is kept, and setClassName targets the same receiver either way.
        try {
            String packageName = AppUtils.getPackageName();
            context = SMApplication.getInstance().createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        intent.setClassName(context, "com.mellenor.snakemerge.util.alarm.AlarmBroadcast");

        intent.setAction(action);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in the
        // stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }
}
