// Stand-in for the ad SDK's download library: the host's network executor ("GET" or "POST").
package d.c.a.b.a.b;

import java.util.Map;

public interface f {
    void execute(String method, String url, Map<String, Object> params, k callback);
}
