// Stand-in for the ad SDK's download library: the host's runtime permission handler.
package d.c.a.b.a.b;

import android.app.Activity;
import android.content.Context;

public interface g {
    boolean hasPermission(Context context, String permission);

    void requestPermission(Activity activity, String[] permissions, l listener);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
