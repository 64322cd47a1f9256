// Stand-in for the ad network SDK: an ad image (the placeholder ads have none).
package com.bytedance.sdk.openadsdk;

public class TTImage {
}
