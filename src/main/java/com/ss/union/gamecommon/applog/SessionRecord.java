package com.ss.union.gamecommon.applog;

/**
 * 会话历史
 */
public class SessionRecord {
    public long priority;
    public String name;
    public long startTime;
    public int duration;
    public long endTime;
    /**
     * Starts at 0 for a new record.
     */
    public int state = 0;
}
