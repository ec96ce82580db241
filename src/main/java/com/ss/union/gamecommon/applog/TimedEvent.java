package com.ss.union.gamecommon.applog;

/**
 * 定时触发事件
 */
public class TimedEvent extends BaseEvent {

    /**
     * Row id of the session this event names.
     */
    public long sessionSequence;
}
