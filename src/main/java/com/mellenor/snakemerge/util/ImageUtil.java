/*
 * Downloads ad images on an AsyncTask, keeps the decoded bitmaps in a small in-memory LRU cache
 * keyed by URL, and sets them on an ImageView when one is given. preload is the same path with no
 * view, so it only fills the cache.
 */
package com.mellenor.snakemerge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 广告素材图片：后台下载，内存缓存
 */
public class ImageUtil {
    /**
     * LruCache counts entries by default, so it holds up to 16 bitmaps and evicts the least
     * recently used beyond that.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<>(16);

    public static void preload(Context context, String url) {
        // The context is not used; the download only warms the cache.
        loadNormalImage(url, null);
    }

    public static void loadNormalImage(final String url, final ImageView imageView) {
        // A cache hit is applied at once on the calling thread with no network access.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            if (imageView != null) {
                imageView.setImageBitmap(cached);
            }
            return;
        }
        // A miss starts a new download on every call, even if one for the same URL is already
        // running.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    LogUtil.i("ImageUtil", "load fail " + url);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread, so setting the bitmap here is allowed.
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }.execute();
    }
}
