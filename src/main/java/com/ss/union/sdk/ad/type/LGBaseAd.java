package com.ss.union.sdk.ad.type;

/**
 * What every loaded ad tells.
 */
public interface LGBaseAd {

    InteractionType getInteractionType();

    /**
     * What a click on the ad does, by the ad SDK's number.
     */
    enum InteractionType {
        DOWNLOAD(1),
        UNKNOWN(-1);

        private final int type;

        InteractionType(int type) {
            this.type = type;
        }

        /**
         * UNKNOWN for a number no type has.
         */
        public static InteractionType getType(int type) {
            // Only 1 maps to DOWNLOAD. Every other number, -1 included, gives UNKNOWN.
            for (InteractionType value : values()) {
                if (value.type == type) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
