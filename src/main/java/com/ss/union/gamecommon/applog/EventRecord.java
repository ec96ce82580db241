package com.ss.union.gamecommon.applog;

/**
 * 埋点事件: one game event, time-stamped by AppLogReaper and stored by LogStore.insertEvent
 * (name in the category column, category in the tag column).
 */
public class EventRecord {
    public long id;
    public String name;
    public String category;
    public String label;
    public long value;
    public long extValue;
    public String extraJson;
    public long timestamp;
    public boolean realtime;
    public long sessionSequence;
}
