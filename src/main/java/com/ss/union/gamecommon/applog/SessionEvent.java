/*
 * Bundles a session state and an event record with a running flag that can be seen across threads.
 */
package com.ss.union.gamecommon.applog;

/**
 * 会话事件
 */
public class SessionEvent extends BaseEvent {
    public volatile boolean running = false;
    public EventRecord record;
    public StateInfo session;
}
