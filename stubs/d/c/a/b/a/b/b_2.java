// Stand-in for the ad SDK's download library: host callbacks for an item click and for opening the
// installed app.
package d.c.a.b.a.b;

import android.content.Context;

public interface b_2 {
    void a(Context context, d.c.a.b.a.c.c_2 model, d.c.a.b.a.c.a_2 adInfo, d.c.a.b.a.c.b_2 itemInfo);

    void a(Context context, d.c.a.b.a.c.c_2 model, d.c.a.b.a.c.a_2 adInfo, d.c.a.b.a.c.b_2 itemInfo, String packageName);
}
