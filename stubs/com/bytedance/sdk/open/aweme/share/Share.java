// Stand-in for the short-video app's open SDK: share request and its response (type 4).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.BaseRequest;
import com.bytedance.sdk.open.aweme.BaseResponse;
import com.bytedance.sdk.open.aweme.media.MediaContent;
import com.bytedance.sdk.open.aweme.media.MicroAppInfo;

public class Share {
    public static final int TYPE = 4;

    public static class Request extends BaseRequest {
        public String mHashTag;
        public MediaContent mMediaContent;
        public String mState;
        public MicroAppInfo mMicroAppInfo;
    }

    public static class Response extends BaseResponse {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
