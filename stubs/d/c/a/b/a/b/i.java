// Stand-in for the ad SDK's download library: the host's dialog and toast factory.
package d.c.a.b.a.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public interface i {
    Dialog showAlertDialog(d.c.a.b.a.d.a_2 dialogModel);

    void showToastWithDuration(int type, Context context, d.c.a.b.a.c.c_2 model, String text, Drawable icon, int duration);
}
