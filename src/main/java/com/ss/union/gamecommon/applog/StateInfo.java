package com.ss.union.gamecommon.applog;

/**
 * 事件状态
 */
public class StateInfo {
    /**
     * Plain holder of event state fields, filled and read by callers.
     */
    public boolean enabled;
    public boolean visible;
    public String message;
    public long startTime;
    public long size;
    public long sequence;
    public int level;
    public int code;
    public String label;
    public boolean cached;
}
