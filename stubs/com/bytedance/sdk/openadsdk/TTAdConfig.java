/*
 * Stand-in for the ad SDK's init settings (outside code, not this project's): it holds what the
 * game's config hands the ad SDK at init.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Holds the ad SDK's init settings, set through chained Builder setters; build returns the
 * builder's own instance, and directDownloadNetworkType keeps the passed array itself rather than
 * a copy.
 */
public class TTAdConfig {
    String appId;
    String appName;
    boolean paid;
    int gender;
    int age;
    String keywords;
    String data;
    int titleBarTheme;
    boolean allowShowNotify;
    boolean allowShowPageWhenScreenLock;
    boolean debug;
    int[] directDownloadNetworkType;
    boolean useTextureView;
    boolean supportMultiProcess;
    boolean asyncInit;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String val) {
            config.appId = val;
            return this;
        }

        public Builder appName(String val) {
            config.appName = val;
            return this;
        }

        public Builder paid(boolean val) {
            config.paid = val;
            return this;
        }

        public Builder gender(int val) {
            config.gender = val;
            return this;
        }

        public Builder age(int val) {
            config.age = val;
            return this;
        }

        public Builder keywords(String val) {
            config.keywords = val;
            return this;
        }

        public Builder data(String val) {
            config.data = val;
            return this;
        }

        public Builder titleBarTheme(int val) {
            config.titleBarTheme = val;
            return this;
        }

        public Builder allowShowNotify(boolean val) {
            config.allowShowNotify = val;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean val) {
            config.allowShowPageWhenScreenLock = val;
            return this;
        }

        public Builder debug(boolean val) {
            config.debug = val;
            return this;
        }

        public Builder directDownloadNetworkType(int... val) {
            config.directDownloadNetworkType = val;
            return this;
        }

        public Builder useTextureView(boolean val) {
            config.useTextureView = val;
            return this;
        }

        public Builder supportMultiProcess(boolean val) {
            config.supportMultiProcess = val;
            return this;
        }

        public Builder asyncInit(boolean val) {
            config.asyncInit = val;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
