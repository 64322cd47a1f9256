// Stand-in for the ad SDK's download library: the host's network executor ("GET" or "POST").
package com.ss.android.downloadlib.config;

import java.util.Map;

public interface NetworkExecutor {
    void execute(String method, String url, Map<String, Object> params, NetworkCallback callback);
}
