/*
 * Plain holder for one stored entry: id, value, timestamp, retry count and time, and a log type
 * that defaults to 0.
 */
package com.ss.union.gamecommon.applog;

/**
 * 会话历史
 */
public class SessionRecord {
    public long id;
    public String value;
    public long timestamp;
    public int retryCount;
    public long retryTime;
    public int logType = 0;
}
