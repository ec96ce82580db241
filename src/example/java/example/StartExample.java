/*
 * Prints InitState before and after GameSdk.init with one LGConfig, then the app id, channel and
 * versions the SDK reports, and shows what building an LGConfig with an empty app id throws.
 */
package example;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.InitState;
import com.ss.union.gamecommon.LGConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's start: init with an LGConfig, then what the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== SDK start");
        // Read before init, so these values are not yet the ones GameSdk.init sets through
        // setResult(0, "").
        System.out.println("started before init: " + InitState.getInstance().isStarted() + " (" + InitState.getInstance().getErrno() + ", " + InitState.getInstance().getMessage() + ")");
        LGConfig config = new LGConfig.Builder().appID("164970").mChannel("example_channel").appName("Example Game").build();
        GameSdk sdk = GameSdk.getInstance();
        sdk.init(app, config);
        // getAppId and getChannel read the kept LGConfig and would be null before init; getVersion
        // reads the package's versionName.
        System.out.println("app id: " + sdk.getAppId() + ", channel: " + sdk.getChannel()
                + ", sdk version: " + sdk.getSdkVersion() + ", version: " + sdk.getVersion()
                + ", started: " + InitState.getInstance().isStarted());
        try {
            // Only a RuntimeException is caught and printed; if build accepts the empty id, this
            // step prints nothing.
            new LGConfig.Builder().appID("").mChannel("example_channel").appName("Example Game").build();
        } catch (RuntimeException e) {
            System.out.println("config with an empty app id: " + e);
        }
    }
}
