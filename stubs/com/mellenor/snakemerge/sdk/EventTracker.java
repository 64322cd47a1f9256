/*
 * Stand-in for the analytics SDK (UM events) the game reports to: it logs and records each event
 * key it gets.
 */
package com.mellenor.snakemerge.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    /** Every event key tracked so far, in order. */
    public static final List<String> events = new ArrayList<>();

    public static void track(String eventKey) {
        events.add(eventKey);
        Log.i("EventTracker", "track " + eventKey);
    }
}
