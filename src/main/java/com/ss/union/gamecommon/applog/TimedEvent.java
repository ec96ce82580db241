package com.ss.union.gamecommon.applog;

/**
 * 定时触发事件
 */
public class TimedEvent extends BaseEvent {

    /**
     * Time at which this event fires.
     */
    public long timestamp;
}
