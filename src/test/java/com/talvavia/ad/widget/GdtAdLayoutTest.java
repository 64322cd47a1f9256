/*
 * Shows a view as an ad overlay with a 3-second countdown, a close callback and the own-screen
 * flag set. It follows the started intent into GDTEmptyActivity and inspects the dialog there. The
 * close button stays hidden until the countdown passes. A click then dismisses the dialog,
 * finishes the host activity, runs the callback and leaves the static provider null.
 */
package com.talvavia.ad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvavia.libbase.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GdtAdLayoutTest {

    @Test
    public void overlayInItsOwnScreenOffersCloseOnlyAfterCountdown() {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // A one-element array lets the anonymous Runnable set a flag the test can read.
        final boolean[] closed = new boolean[1];
        GdtAdLayout.showView(game, new TextView(game), 3, new Runnable() {
            @Override
            public void run() {
                closed[0] = true;
            }
        }, true);
        // Robolectric only records the start request, so the test builds the host activity itself
        // from the same intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GDTEmptyActivity.class.getName(), started.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(GDTEmptyActivity.class, started).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View close = dialog.findViewById(R.id.ad_close_bt);
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ad_playing_countdown).getVisibility());

        // Four seconds is past the 3-second countdown.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());
        assertTrue(closed[0]);
        assertEquals(null, GdtAdLayout.provider);
    }
}
