// Stand-in for the ad network SDK: a reason a user can give for disliking an ad.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
}
