/*
 * Native ad request. Besides the base fields, it chooses the kind (banner or interaction) and how
 * many ads one load returns.
 */
package com.ss.union.sdk.ad.dto;

public class LGNativeBannerAdDTO extends LGBaseConfigAdDTO {

    public static final ExpectedImageSize DEFAULT_EXPECTED_IMAGE_SIZE = new ExpectedImageSize(600, 300);

    /**
     * How many native ads one load asks for.
     */
    public int requestAdCount = 1;

    /**
     * Required.
     */
    public NativeAdType nativeAdType;

    /**
     * getType gives the kind's number: 1 for banner, 2 for interaction.
     */
    public enum NativeAdType {
        BANNER(1),
        INTERACTION(2);

        private final int type;

        NativeAdType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
