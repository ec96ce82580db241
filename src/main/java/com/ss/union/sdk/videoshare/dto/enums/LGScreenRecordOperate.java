/*
 * The four screen-recording actions a caller can request: start, pause, resume and stop.
 */
package com.ss.union.sdk.videoshare.dto.enums;

/**
 * 录屏操作类型
 */
public enum LGScreenRecordOperate {
    START,
    PAUSE,
    RESUME,
    STOP
}
