/*
 * On a 360x640 dp portrait screen at xhdpi, density 2, the test checks dp/px conversion and screen
 * size in pixels.
 */
package com.talvavia.ad.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void convertsAndMeasuresByOrientation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 10 dp times 2 gives 20 px.
        assertEquals(20, ScreenUtil.dip2px(activity, 10f));
        // 21 px divided by 2 is 10.5, so the expected 11 requires rounding rather than truncation.
        assertEquals(11, ScreenUtil.px2dp(activity, 21f));
        // portrait: the width is the shorter side, the height the longer one
        assertEquals(720, ScreenUtil.getScreenWidth(activity));
        assertEquals(1280, ScreenUtil.getScreenHeight(activity));
    }
}
