/*
 * Reward-video request parameters: the user, the reward name and amount, and extra data, with type
 * TYPE_REWARD_VIDEO.
 */
package com.ss.union.sdk.ad.dto;

/**
 * 激励视频广告请求参数
 */
public class RewardVideoAdDTO extends LGBaseConfigAdDTO {
    public String userID;
    public String rewardName;
    public int rewardAmount;
    public String extra;

    public RewardVideoAdDTO() {
        type = Type.TYPE_REWARD_VIDEO;
    }
}
