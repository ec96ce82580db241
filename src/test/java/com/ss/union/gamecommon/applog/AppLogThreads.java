package com.ss.union.gamecommon.applog;

/**
 * Ends the app log's threads as the end of the process would, so that a test (or the example's
 * next start) leaves none running, and finds none from an earlier one. Each Robolectric sandbox
 * has its own classes, so only the threads of this one are stopped.
 */
public final class AppLogThreads {

    public static void stop() throws InterruptedException {
        // Raised only while the reaper threads are interrupted and joined, and lowered at the end,
        // so a later start in this sandbox sees it false again.
        AppLogReaper.stopped = true;
        // Searches again after each join, because ending one thread can leave another of either
        // type alive; the loop ends only when none is alive.
        for (Thread thread = find(AppLogReaper.ActionReaper.class, SessionReaper.class); thread != null;
             thread = find(AppLogReaper.ActionReaper.class, SessionReaper.class)) {
            thread.interrupt();
            thread.join();
        }
        AppLogReaper.stopped = false;
    }

    /**
     * The app log drops events until its thread has filled the header, and catches crashes once
     * its session reaper has started: waits until that reaper is idle.
     */
    public static void awaitStarted() throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 seconds, and returns without failing if the
        // app log never starts.
        for (int i = 0; i < 500 && !started(); i++) {
            Thread.sleep(20);
        }
    }

    private static boolean started() {
        GameAppLogReaper reaper = GameAppLogReaper.getInstance();
        Thread sessionReaper = find(SessionReaper.class);
        // A WAITING or TIMED_WAITING session reaper is blocked with nothing to do, which is what
        // counts as idle here.
        return reaper != null && reaper.initialized && sessionReaper != null
                && (sessionReaper.getState() == Thread.State.WAITING || sessionReaper.getState() == Thread.State.TIMED_WAITING);
    }

    private static Thread find(Class<?>... types) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (Class<?> type : types) {
                // A thread can end after the snapshot is taken, so liveness is checked again.
                if (thread.isAlive() && type.isInstance(thread)) {
                    return thread;
                }
            }
        }
        return null;
    }
}
