/*
 * Loads a network image into an ImageView: with() and load() record the owning support Fragment
 * and the URL, and into() starts a new thread for each call that downloads and decodes the bitmap,
 * then posts it to the view's UI thread. The bitmap is set only if decoding succeeded and the
 * fragment is still added at that moment.
 */
package app.union.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片加载：后台线程下载解码，在主线程设置到 ImageView（页面已移除时不再设置）
 */
public class ImageLoader {
    private final Fragment fragment;
    private String url;

    private ImageLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(fragment);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView imageView) {
        if (url == null || imageView == null) {
            return;
        }
        // Copied into a final local so a later load() call on the same loader cannot change the
        // URL this download uses.
        final String imageUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(imageUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && fragment.isAdded()) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network and decode errors are only logged, and the view keeps its current
                    // image.
                    Log.e("ImageLoader", "load " + imageUrl + " failed: " + e.getMessage());
                } finally {
                    try {
                        if (in != null) in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "tt_image_loader").start();
    }
}
