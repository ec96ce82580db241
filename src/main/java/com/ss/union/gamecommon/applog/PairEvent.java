/*
 * Plain holder for two session states, a flag and a time.
 */
package com.ss.union.gamecommon.applog;

/**
 * 一对事件
 */
public class PairEvent extends BaseEvent {
    public StateInfo first;
    public StateInfo second;
    public boolean flag;
    public long time;
}
