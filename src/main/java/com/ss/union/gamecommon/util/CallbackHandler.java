/*
 * Runs each message on the given looper's thread by passing it to the one callback fixed at
 * construction.
 */
package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands each message to its callback.
 */
public class CallbackHandler extends Handler {

    public interface MessageCallback {
        void handleMsg(Message msg);
    }

    private final MessageCallback callback;

    public CallbackHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // With a null callback, the handler drops every message it gets.
        if (callback != null) {
            callback.handleMsg(msg);
        }
    }
}
