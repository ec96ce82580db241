// Stand-in for the video editing engine's editor: takes the timeline the SDK builds and, on its own
// thread, writes the compiled file (a text listing of that timeline) with progress.
package com.ss.android.vesdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class VEEditor {

    public enum VIDEO_RATIO {
        VIDEO_OUT_RATIO_ORIGINAL
    }

    private String[] files;
    private float[] speeds;
    private ROTATE_DEGREE[] rotations;
    private VIDEO_RATIO ratio;
    private int inPoint;
    private int outPoint = -1;
    private final List<String> tracks = new ArrayList<>();
    private final List<float[]> volumes = new ArrayList<>();
    private final List<String> effects = new ArrayList<>();
    private volatile boolean destroyed;

    /**
     * @param workspace the engine's folder for its own temporary files (none in this stand-in)
     */
    public VEEditor(String workspace) {
    }

    /**
     * Clips with their trims and speeds; track 0 is the clips' own sound. 0 on success.
     */
    public int init2(String[] files, int[] trimIn, int[] trimOut, String[] transitions, String[] audioFiles,
                     int[] overlayIn, int[] overlayOut, float[] speeds, ROTATE_DEGREE[] rotations, VIDEO_RATIO ratio) {
        this.files = files;
        this.speeds = speeds;
        this.rotations = rotations;
        this.ratio = ratio;
        tracks.add("clip sound");
        volumes.add(new float[]{1, 1});
        return 0;
    }

    /**
     * The part of the source (ms) that is compiled.
     */
    public void setInOut(int in, int out) {
        this.inPoint = in;
        this.outPoint = out;
    }

    public void setVolume(int track, float left, float right) {
        volumes.set(track, new float[]{left, right});
    }

    /**
     * @return the new track's index
     */
    public int addAudioTrack(String path, int in, int out, boolean loop) {
        tracks.add(path + " " + in + " " + out + " loop=" + loop);
        volumes.add(new float[]{1, 1});
        return tracks.size() - 1;
    }

    public void addFilterEffects(int[] inTimes, int[] outTimes, String[] effectFiles) {
        for (int i = 0; i < effectFiles.length; i++) {
            effects.add(inTimes[i] + " " + outTimes[i] + " " + effectFiles[i]);
        }
    }

    /**
     * Compiles on a thread of its own; the listener hears the progress and then done or an error.
     */
    public boolean compile(final String outputPath, String wavOutputPath, final VEVideoEncodeSettings settings,
                           final VEListener.VEEditorCompileListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    write(outputPath, settings, listener);
                } catch (IOException e) {
                    listener.onCompileError(-1, 0, 0, e.getMessage());
                }
            }
        }, "ve_compile").start();
        return true;
    }

    private void write(String outputPath, VEVideoEncodeSettings settings, VEListener.VEEditorCompileListener listener) throws IOException {
        int[] info = new int[10];
        if (VEUtils.getVideoFileInfo(files[0], info) != 0) {
            throw new IOException("can't read " + files[0]);
        }
        int out = outPoint < 0 ? info[3] : outPoint;
        try (Writer writer = new FileWriter(outputPath)) {
            writer.write("clip " + files[0] + " speed=" + speeds[0] + " rotate=" + rotations[0] + " ratio=" + ratio + "\n");
            listener.onCompileProgress(0.25f);
            writer.write("duration " + (int) ((out - inPoint) / speeds[0]) + "\n");
            for (String effect : effects) {
                writer.write("effect " + effect + "\n");
            }
            listener.onCompileProgress(0.5f);
            for (int i = 0; i < tracks.size(); i++) {
                writer.write("track " + i + " " + tracks.get(i) + " volume=" + volumes.get(i)[0] + "," + volumes.get(i)[1] + "\n");
            }
            listener.onCompileProgress(0.75f);
            writer.write("encode " + settings + "\n");
        }
        if (destroyed) {
            new File(outputPath).delete();
            throw new IOException("editor destroyed while compiling");
        }
        listener.onCompileDone();
    }

    public void destroy() {
        destroyed = true;
    }
}
