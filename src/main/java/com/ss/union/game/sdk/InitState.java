package com.ss.union.game.sdk;

/**
 * Whether the SDK's init has succeeded, with the errno and message that tell a game why not.
 */
public class InitState {
    /**
     * One instance per process; every reader sees the result of the latest init.
     */
    private static final InitState instance = new InitState();

    private volatile boolean started = false;
    /**
     * Stays -1 until an init reports; 0 means started.
     */
    private volatile int errno = -1;
    private volatile String message = "GameSdk is not initialized, please call GameSdk.init first";

    public static InitState getInstance() {
        return instance;
    }

    /**
     * Records the result of an init: errno 0 marks the SDK started.
     */
    void setResult(int errno, String message) {
        this.errno = errno;
        this.message = message;
        // Written last, so a thread that reads started as true also sees the errno and message of
        // that result.
        this.started = errno == 0;
    }

    public boolean isStarted() {
        return started;
    }

    public int getErrno() {
        return errno;
    }

    public String getMessage() {
        return message;
    }
}
