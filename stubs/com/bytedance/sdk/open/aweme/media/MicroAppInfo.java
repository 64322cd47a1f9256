// Stand-in for the short-video app's open SDK: mini-program info attached to a share.
package com.bytedance.sdk.open.aweme.media;

public class MicroAppInfo {
}
