// Stand-in for the ad SDK's download library: result of a network request made by the host.
package com.ss.android.downloadlib.config;

public interface NetworkCallback {
    void onResponse(String response);

    void onError(Throwable error);
}
