package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the SDK's jobs in the Android host (Robolectric) as a game would, and prints what each
 * returned. Each job's run is a class of its own.
 */
public class Example {

    /**
     * Runs the classes in the order listed. The exit code is 0 only if every run passed, else 1.
     * System.exit ends the JVM even if threads are still alive.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(
                StartExample.class, AdsExample.class, AppLogExample.class, DownloadExample.class,
                RecordExample.class, AiEditExample.class, AnnounceExample.class, FloatWindowExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.out.println(result.getRunCount() + " runs, " + result.getFailureCount() + " failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
