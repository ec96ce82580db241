/*
 * Checks that GameSdk.init marks InitState as started with error 0 and exposes the context, app
 * ID, channel and versions from the config.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

    @Test
    public void initReportsTheConfigAndStarts() {
        // Forces a not-started state first, so the later assertions prove that init itself set the
        // started flag and the error number.
        InitState.getInstance().setResult(-1, "not started");
        assertFalse(InitState.getInstance().isStarted());
        assertEquals(-1, InitState.getInstance().getErrno());
        Application app = RuntimeEnvironment.getApplication();
        LGConfig config = new LGConfig.Builder().appID("42").mChannel("ch").appName("Game").build();
        GameSdk sdk = GameSdk.getInstance();
        sdk.init(app, config);
        assertTrue(InitState.getInstance().isStarted());
        assertEquals(0, InitState.getInstance().getErrno());
        assertSame(app, sdk.getContext());
        assertEquals("42", sdk.getAppId());
        assertEquals("ch", sdk.getChannel());
        assertEquals(AppConstant.SDK_VERSION, sdk.getSdkVersion());
        // The app version is "1.0.0", which is also the value sent in the log header in
        // AppLogTest.
        assertEquals("1.0.0", sdk.getVersion());
    }
}
