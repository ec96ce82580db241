package com.ss.union.sdk.ad.dto;

public class LGRewardVideoAdDTO extends LGBaseConfigAdDTO {

    /**
     * Portrait, 1080 by 1920, as for full-screen video.
     */
    public static final ExpectedImageSize DEFAULT_EXPECTED_IMAGE_SIZE = new ExpectedImageSize(1080, 1920);

    /**
     * Required: the user the reward goes to.
     */
    public String userID;

    public String rewardName;

    public int rewardAmount;

    /**
     * Passed to the ad SDK as the media extra.
     */
    public String extra;
}
