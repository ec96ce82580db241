/*
 * Checks that LGConfig.Builder rejects incomplete or empty required fields, both when a setter is
 * called and when build is called.
 */
package com.ss.union.gamecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class LGConfigTest {

    @Test
    public void buildNamesTheFirstMissingFieldInOrder() {
        // Each case omits one field; the message names the missing one as appID, mChannel or
        // mAppName.
        assertEquals("appID == null", assertThrows(IllegalStateException.class,
                () -> new LGConfig.Builder().mChannel("ch").appName("Game").build()).getMessage());
        assertEquals("mChannel == null", assertThrows(IllegalStateException.class,
                () -> new LGConfig.Builder().appID("1").appName("Game").build()).getMessage());
        assertEquals("mAppName == null", assertThrows(IllegalStateException.class,
                () -> new LGConfig.Builder().appID("1").mChannel("ch").build()).getMessage());
    }

    @Test
    public void requiredSettersRejectEmptyValues() {
        LGConfig.Builder builder = new LGConfig.Builder();
        // Setters throw NullPointerException for an empty string as well as for null, so bad
        // values fail early rather than at build.
        assertThrows(NullPointerException.class, () -> builder.appID(""));
        assertThrows(NullPointerException.class, () -> builder.appID(null));
        assertThrows(NullPointerException.class, () -> builder.mChannel(""));
        assertThrows(NullPointerException.class, () -> builder.appName(null));
    }
}
