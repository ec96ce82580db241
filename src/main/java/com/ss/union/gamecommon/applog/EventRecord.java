package com.ss.union.gamecommon.applog;

/**
 * 埋点事件: one game event, time-stamped by AppLogReaper and stored by LogStore.insertEvent.
 */
public class EventRecord {
    /**
     * At 0 or below the record is not stored yet, and SessionReaper.handle stores it.
     */
    public long id;
    public String category;
    public String tag;
    public String label;
    public long value;
    public long extValue;
    public String extraJson;
    public long timestamp;
    public boolean realtime;
    public long sessionSequence;
}
