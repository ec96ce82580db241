package com.ss.union.game.sdk;

/**
 * Whether the SDK's init has succeeded, with the errno and message that tell a game why not.
 */
public class b {
    private static final b instance = new b();

    private volatile boolean started = false;
    private volatile int errno = -1;
    private volatile String message = "GameSdk is not initialized, please call GameSdk.init first";

    public static b a() {
        return instance;
    }

    /**
     * Records the result of an init: errno 0 marks the SDK started.
     */
    void a(int errno, String message) {
        this.errno = errno;
        this.message = message;
        this.started = errno == 0;
    }

    public boolean e() {
        return started;
    }

    public int b() {
        return errno;
    }

    public String c() {
        return message;
    }
}
