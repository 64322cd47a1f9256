// Stand-in for the short-video app's open SDK: receives the requests and responses that handleIntent decodes.
package com.bytedance.sdk.open.aweme;

import android.content.Intent;

public interface ApiEventHandler {
    void onReq(BaseRequest req);

    void onResp(BaseResponse resp);

    void onErrorIntent(Intent intent);
}
