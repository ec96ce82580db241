package com.ss.union.gamecommon.applog;

/**
 * 事件基类
 */
public abstract class BaseEvent {
}
