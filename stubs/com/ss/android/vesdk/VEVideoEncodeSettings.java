// Stand-in for the video editing engine's encoder settings.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    int usage;
    int width;
    int height;
    int fps;
    int gopSize;
    boolean hwEnc;
    int bps;
    int swCrf;

    @Override
    public String toString() {
        return width + "x" + height + " fps=" + fps + " gop=" + gopSize + " hw=" + hwEnc
                + (hwEnc ? " bps=" + bps : " crf=" + swCrf);
    }

    public static class Builder {
        private final VEVideoEncodeSettings settings = new VEVideoEncodeSettings();

        public Builder(int usage) {
            settings.usage = usage;
        }

        public Builder setVideoRes(int width, int height) {
            settings.width = width;
            settings.height = height;
            return this;
        }

        public Builder setFps(int fps) {
            settings.fps = fps;
            return this;
        }

        public Builder setGopSize(int gopSize) {
            settings.gopSize = gopSize;
            return this;
        }

        public Builder setHwEnc(boolean hwEnc) {
            settings.hwEnc = hwEnc;
            return this;
        }

        public Builder setBps(int bps) {
            settings.bps = bps;
            return this;
        }

        public Builder setSWCRF(int crf) {
            settings.swCrf = crf;
            return this;
        }

        public VEVideoEncodeSettings build() {
            return settings;
        }
    }
}
