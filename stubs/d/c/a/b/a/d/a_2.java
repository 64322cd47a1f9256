// Stand-in for the ad SDK's download library: what an alert dialog shows.
package d.c.a.b.a.d;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class a_2 {
    public Context a;
    /** Title. */
    public String b;
    /** Message. */
    public String c;
    /** Positive button text. */
    public String d_4;
    /** Negative button text. */
    public String e;
    /** Cancel on touch outside. */
    public boolean f;
    public Drawable g;
    public DialogCallback h;
    /** A custom view, used instead of the texts when set. */
    public View i;

    public interface DialogCallback {
        void a(DialogInterface dialog);

        void b(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}
