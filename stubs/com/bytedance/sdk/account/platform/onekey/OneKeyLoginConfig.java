// Stand-in for the carrier one-key login SDK: the app's keys for the three carriers (China
// Mobile, China Unicom, China Telecom) and where the SDK reports its events.
package com.bytedance.sdk.account.platform.onekey;

public class OneKeyLoginConfig {
    final OneKeyEventCallback eventCallback;
    String mobileAppId;
    String mobileAppKey;
    String unicomAppId;
    String unicomAppSecret;
    String telecomAppKey;
    String telecomAppSecret;

    public OneKeyLoginConfig(OneKeyEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /** China Mobile. */
    public OneKeyLoginConfig setMobileKeys(String appId, String appKey) {
        mobileAppId = appId;
        mobileAppKey = appKey;
        return this;
    }

    /** China Telecom. */
    public OneKeyLoginConfig setTelecomKeys(String appKey, String appSecret) {
        telecomAppKey = appKey;
        telecomAppSecret = appSecret;
        return this;
    }

    /** China Unicom. */
    public OneKeyLoginConfig setUnicomKeys(String appId, String appSecret) {
        unicomAppId = appId;
        unicomAppSecret = appSecret;
        return this;
    }
}
