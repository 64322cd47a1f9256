/*
 * Checks the reminder alarms and the notifications they lead to. The script's notification call
 * schedules one elapsed-realtime wakeup alarm two hours ahead. When the game is destroyed, alarms
 * three and seven days ahead are added. The helper fires every scheduled alarm and reads the
 * titles of all posted notifications, and a posted notification opens SplashActivity, the launcher
 * activity.
 */
package com.mellenor.snakemerge.bridge.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mellenor.snakemerge.advertise.SplashActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Reminders: the script's two-hour one and the game's exit reminders, up to the posted notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    /**
     * One hour in milliseconds, held as a long so sums and differences with elapsedRealtime stay
     * in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;
    private ActivityController<AppActivity> game;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test starts with a running game, since the exit reminders come from destroying it.
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    private List<String> fireAllAndReadTitles() {
        // Fires each alarm, then drains the looper so whatever the firing posts has run before the
        // notifications are read.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf shows a missing title as null instead of failing here.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    @Test
    public void scriptNotificationPostsTheTitleTwoHoursLaterAndOpensTheGame() throws Exception {
        long now = SystemClock.elapsedRealtime();
        Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call",
                "notification", "{\"title\":\"蛇宝在等你\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The trigger must equal the clock reading taken just before the call plus exactly two
        // hours.
        assertEquals(now + 2 * HOUR, alarm.getTriggerAtMs());

        assertEquals("[蛇宝在等你]", fireAllAndReadTitles().toString());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The notification's intent targets the same component as the launcher intent.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                open.getComponent());
    }

    @Test
    public void exitingTheGameSetsThreeAndSevenDayRemindersEachWithItsOwnNotification() throws Exception {
        long now = SystemClock.elapsedRealtime();
        Cocos2dxJavascriptJavaBridge.callStaticMethod("com/mellenor/snakemerge/bridge/JSBridge", "call",
                "notification", "{\"title\":\"两小时\"}");
        game.pause().stop();
        // Pausing and stopping alone add nothing: only the two-hour alarm is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        game.get().finish();
        // Finishing and destroying the game adds the exit reminders.
        game.destroy();

        Set<Long> delays = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Integer division turns each delay into whole hours: 2, then 72 for three days and
            // 168 for seven.
            delays.add((alarm.getTriggerAtMs() - now) / HOUR);
        }
        // Compared as sets, so the order of the alarms is not checked.
        assertEquals(new HashSet<>(Arrays.asList(2L, 72L, 168L)), delays);
        // one notification per alarm: none replaces another
        assertEquals(new HashSet<>(Arrays.asList("两小时", "3天没见到主人，蛇宝们很想主人呢！",
                "7天没见到主人呢，主人你还记得我吗？")), new HashSet<>(fireAllAndReadTitles()));
    }
}
