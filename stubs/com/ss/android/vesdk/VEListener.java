// Stand-in for the video editing engine's listeners.
package com.ss.android.vesdk;

public class VEListener {

    public interface VEEditorCompileListener {
        void onCompileDone();

        void onCompileError(int ret, int ext, float f, String msg);

        /**
         * @param progress 0 to 1
         */
        void onCompileProgress(float progress);
    }
}
