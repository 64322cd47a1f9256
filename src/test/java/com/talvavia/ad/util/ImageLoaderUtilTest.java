/*
 * Swaps the static loader for one that records preLoad arguments and calls preLoad2File with an
 * empty URL between two real ones. The test expects exactly the two non-empty URLs in order, so a
 * skipped or duplicated URL would fail it.
 */
package com.talvavia.ad.util;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.talvavia.ad.image.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilTest {

    @Test
    public void preLoadsEachNonEmptyUrlOnce() {
        // Kept so the finally block can put the app's loader back for later tests.
        ImageLoader appLoader = ImageLoaderUtil.iImageLoader;
        final List<String> asked = new ArrayList<>();
        ImageLoaderUtil.init(new ImageLoader() {
            @Override
            public void preLoad(String... urls) {
                asked.addAll(Arrays.asList(urls));
            }

            @Override
            public void load(ImageView imageView, String url) {
            }
        });
        try {
            ImageLoaderUtil.preLoad2File("http://img/1.png", "", "http://img/2.png");
            assertEquals(Arrays.asList("http://img/1.png", "http://img/2.png"), asked);
        } finally {
            ImageLoaderUtil.init(appLoader);
        }
    }
}
