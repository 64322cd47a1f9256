/*
 * Stand-in for the TalkingData analytics SDK: it logs and records the login and the six custom
 * events, and gives this install a TalkingData device id made once per process.
 */
package com.mellenor.snakemerge.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TalkingDataTracker {
    /** Every event recorded so far, in order ("login:<uid>", "event1" ... "event6"). */
    public static final List<String> events = new ArrayList<>();
    private static String tdid;

    private static void record(String event) {
        events.add(event);
        Log.i("TalkingDataTracker", event);
    }

    public static void onLogin(String uid) {
        record("login:" + uid);
    }

    public static synchronized String getTDID() {
        if (tdid == null) {
            tdid = UUID.randomUUID().toString().replace("-", "");
        }
        return tdid;
    }

    public static void onEvent1() {
        record("event1");
    }

    public static void onEvent2() {
        record("event2");
    }

    public static void onEvent3() {
        record("event3");
    }

    public static void onEvent4() {
        record("event4");
    }

    public static void onEvent5() {
        record("event5");
    }

    public static void onEvent6() {
        record("event6");
    }
}
