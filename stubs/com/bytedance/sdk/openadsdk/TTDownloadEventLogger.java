// Stand-in for the ad network SDK: receiver of the download library's events.
package com.bytedance.sdk.openadsdk;

public interface TTDownloadEventLogger {
    boolean shouldFilterOpenSdkLog();

    void onV3Event(d.c.a.b.a.d.b_2 event);

    void onEvent(d.c.a.b.a.d.b_2 event);
}
