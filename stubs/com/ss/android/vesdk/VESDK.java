// Stand-in for the video editing engine's entry (VESDK): keeps the workspace and its effect models.
package com.ss.android.vesdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class VESDK {
    private static File workspace;

    public static void init(Context context, String workspacePath) {
        workspace = new File(workspacePath);
        workspace.mkdirs();
    }

    /**
     * The effect models are missing from the workspace until updateEffectModelFiles lays them.
     */
    public static boolean needUpdateEffectModelFiles() {
        return !modelFile().exists();
    }

    public static void updateEffectModelFiles() throws IOException {
        modelFile().getParentFile().mkdirs();
        modelFile().createNewFile();
    }

    private static File modelFile() {
        return new File(workspace, "effect_models" + File.separator + "version");
    }
}
