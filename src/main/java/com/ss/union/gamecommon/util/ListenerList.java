package com.ss.union.gamecommon.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that can be walked while one of them adds or removes listeners.
 */
public class ListenerList<T> extends CopyOnWriteArrayList<T> {
}
