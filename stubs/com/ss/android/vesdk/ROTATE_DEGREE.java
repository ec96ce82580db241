// Stand-in for the video editing engine's clip rotation.
package com.ss.android.vesdk;

public enum ROTATE_DEGREE {
    ROTATE_NONE,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270
}
