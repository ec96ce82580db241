package com.ss.union.sdk.ad.dto;

import android.content.Context;

/**
 * What every ad request carries. context and codeID are required.
 */
public class LGBaseConfigAdDTO {

    public Context context;

    /**
     * The ad slot id given by the ad platform.
     */
    public String codeID;

    public boolean supDeekLink;

    public int videoPlayOrientation;

    /**
     * Left null, it is set to the request type's default when the ad is loaded.
     */
    public ExpectedImageSize expectedImageSize;

    /**
     * Fixed once made. Each request type gives its own default, e.g. 1080 by 1920 for reward
     * video.
     */
    public static class ExpectedImageSize {
        public final int width;
        public final int height;

        public ExpectedImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
