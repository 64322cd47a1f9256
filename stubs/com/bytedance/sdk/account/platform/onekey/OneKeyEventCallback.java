// Stand-in for the carrier one-key login SDK: receives the events the SDK reports.
package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

public interface OneKeyEventCallback {
    void onEvent(String event, JSONObject params);
}
