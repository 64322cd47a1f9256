// Stand-in for the TT OAuth open SDK: receives what handleIntent decodes.
package com.bytedance.sdk.account.bdopen.api;

import android.content.Intent;

public interface BDApiEventHandler {
    void onResp(SendAuth.Response resp);

    void onErrorIntent(Intent intent);
}
