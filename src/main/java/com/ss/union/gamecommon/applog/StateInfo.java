/*
 * Mutable holder for one session's state: session id, sequence, start and last-active times,
 * duration, app version and code, and page, launch and active flags.
 */
package com.ss.union.gamecommon.applog;

/**
 * 事件状态
 */
public class StateInfo {
    public boolean nonPage;
    public boolean launchSent;
    public String appVersion;
    public long startTime;
    public long lastActiveTime;
    public long sequence;
    public int versionCode;
    public int duration;
    public String sessionId;
    public boolean active;
}
