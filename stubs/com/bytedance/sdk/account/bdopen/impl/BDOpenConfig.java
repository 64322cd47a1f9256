// Stand-in for the TT OAuth open SDK: the app's client key on the open platform.
package com.bytedance.sdk.account.bdopen.impl;

public class BDOpenConfig {
    public final String clientKey;

    public BDOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
