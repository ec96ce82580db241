/*
 * Full-screen video ad request; its default expected image size is 1080 by 1920.
 */
package com.ss.union.sdk.ad.dto;

public class LGFullScreenVideoAdDTO extends LGBaseConfigAdDTO {

    public static final ExpectedImageSize DEFAULT_EXPECTED_IMAGE_SIZE = new ExpectedImageSize(1080, 1920);
}
