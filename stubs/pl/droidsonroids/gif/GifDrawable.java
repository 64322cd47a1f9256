// Stand-in for the android-gif-drawable library: shows the drawable resource as a still image
// instead of decoding an animated GIF natively.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.drawable.InsetDrawable;

public class GifDrawable extends InsetDrawable {
    public GifDrawable(Resources res, int id) {
        super(res.getDrawable(id), 0);
    }
}
