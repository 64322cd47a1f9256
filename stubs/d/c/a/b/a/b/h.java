// Stand-in for the ad SDK's download library: supplies the download settings JSON.
package d.c.a.b.a.b;

import org.json.JSONObject;

public interface h {
    JSONObject get();
}
