/*
 * Passes image loading and preloading to one static ImageLoader set by init; before init, or after
 * init(null), both methods only log.
 */
package com.talvavia.ad.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.talvavia.ad.image.ImageLoader;

/**
 * 需要外部初始化
 */
public class ImageLoaderUtil {

    public static ImageLoader iImageLoader;

    public static void init(ImageLoader imageLoader) {
        iImageLoader = imageLoader;
    }

    /**
     * 预加载到本地
     */
    public static void preLoad2File(String... urls) {
        // Each URL is handled in its own try, so a Throwable from one does not stop the rest; null
        // or empty URLs are skipped.
        for (String url : urls) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    AdLog.i("NetImageUtil", " preLoad2File sssssInner --> " + url + " " + iImageLoader);
                    if (iImageLoader != null) {
                        iImageLoader.preLoad(url);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    public static void loadImage(ImageView imageView, String url) {
        if (iImageLoader != null) {
            iImageLoader.load(imageView, url);
        }
        // Logs after the call and also when no loader is set, so the log shows the loader as null
        // in that case.
        AdLog.i("NetImageUtil", " loadImage url : " + url + " " + iImageLoader);
    }
}
