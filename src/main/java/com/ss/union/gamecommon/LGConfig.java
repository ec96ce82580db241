/*
 * Carries the app's channel, app id and ad settings as a value built once through the nested
 * Builder. Callers chain Builder setters in any order and then call build(), which refuses to
 * create a config unless appID, channel and app name are all non-empty. The private constructor
 * then copies every builder field across. The config has no setters, so its values stay as they
 * were at build time, except that the network-type array is held by reference.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.StringUtils;

public final class LGConfig {
    //***************************************************常规字段 ↓****************************************************************
    private final String ap_channel; //渠道号
    /**
     * Required: build() guarantees it is non-empty, as it does for ap_channel and ad_appName.
     */
    private final String appID; //appid


    //***************************************************广告字段 ↓**************************************************************
    //应用程序名称
    private final String ad_appName;
    //是否付费
    private boolean ad_paid = false;
    //用户的性别
    private int ad_gender = 0;
    //titleBar的样式
    private int ad_titleBarTheme = 0;
    //是否允许该组件展示通知栏
    private boolean ad_allowShowNotify = true;
    //是否在锁屏页面上展示
    private boolean ad_allowShowPageWhenScreenLock = false;
    //是否进行Debug的打印
    private boolean ad_isDebug = false;
    //是否使用TextureView
    private boolean ad_isUseTextureView = false;
    //直接下载APK的网络类型
    private int[] ad_directDownloadNetworkType;
    //是否支持多进程
    private boolean ad_isSupportMultiProcess = false;
    //广告的额外数据
    private String ad_data;
    //关键词
    private String ad_keywords;
    //用户的年龄
    private int ad_age;
    //是否允许播放
    private boolean ap_enablePlay = true;
    //AB测试版本
    private String ap_abTest_version;
    //是否异步初始化,默认是false
    private boolean mIsAsyncInit = false;

    /**
     * Returns 0 when Builder.age was never called, because the builder field has no initializer;
     * any int, negative included, is passed through unchecked.
     */
    public int getAd_age() {
        return ad_age;
    }

    public String getAd_appName() {
        return ad_appName;
    }

    /**
     * Returns null if Builder.data was never called; the same holds for keywords and the AB test
     * version.
     */
    public String getAd_data() {
        return ad_data;
    }

    /**
     * Returns the same array that was handed to Builder.directDownloadNetworkType, not a copy, so
     * a change made through any reference is seen by all. Returns null if that setter was never
     * called.
     */
    public int[] getAd_directDownloadNetworkType() {
        return ad_directDownloadNetworkType;
    }

    public int getAd_gender() {
        return ad_gender;
    }

    public String getAd_keywords() {
        return ad_keywords;
    }

    public int getAd_titleBarTheme() {
        return ad_titleBarTheme;
    }

    public String getAp_abTest_version() {
        return ap_abTest_version;
    }

    public String getAp_channel() {
        return ap_channel;
    }

    public String getAppID() {
        return appID;
    }

    public boolean isAd_allowShowNotify() {
        return ad_allowShowNotify;
    }

    public boolean isAd_allowShowPageWhenScreenLock() {
        return ad_allowShowPageWhenScreenLock;
    }

    public boolean isAd_isDebug() {
        return ad_isDebug;
    }

    public boolean isAd_isSupportMultiProcess() {
        return ad_isSupportMultiProcess;
    }

    public boolean isAd_isUseTextureView() {
        return ad_isUseTextureView;
    }

    public boolean isAd_paid() {
        return ad_paid;
    }

    public boolean isAp_enablePlay() {
        return ap_enablePlay;
    }

    /**
     * Returns false unless Builder.asyncInitAD(true) was called.
     */
    public boolean isAsyncInit() {
        return mIsAsyncInit;
    }

    /**
     * Reached only from build(), after the required-field checks. It copies every builder field,
     * so the field initializers above are always overwritten; the builder's defaults match them,
     * for example ad_allowShowNotify stays true and ad_paid stays false.
     */
    private LGConfig(Builder builder) {
        ap_channel = builder.mChannel;
        ad_appName = builder.mAppName;
        ad_paid = builder.mIsPaid;
        ad_gender = builder.mGender;
        ad_age = builder.mAge;
        ad_keywords = builder.mKeywords;
        ad_data = builder.mData;
        ad_titleBarTheme = builder.mTitleBarTheme;
        ad_allowShowNotify = builder.mAllowShowNotify;
        ad_allowShowPageWhenScreenLock = builder.mAllowShowPageWhenScreenLock;
        ad_isDebug = builder.mIsDebug;
        ad_directDownloadNetworkType = builder.mDirectDownloadNetworkType;
        ad_isUseTextureView = builder.mIsUseTextureView;
        ad_isSupportMultiProcess = builder.mIsSupportMultiProcess;
        ap_abTest_version = builder.abTestVersion;
        ap_enablePlay = builder.mEnablePlay;
        appID = builder.appID;
        mIsAsyncInit = builder.mIsAsyncInit;
    }


    /**
     * Each setter returns the same builder, and a repeated call keeps the last value. Only appID,
     * appName and mChannel check their argument, throwing NullPointerException on null or empty
     * input right away instead of waiting for build().
     */
    @SuppressWarnings("unused")
    public static final class Builder {
        private String mChannel;
        private String mAppName;
        private boolean mIsPaid = false;
        private int mGender = 0;
        private int mTitleBarTheme = 0;
        private boolean mAllowShowNotify = true;
        private boolean mIsDebug = false;
        private boolean mAllowShowPageWhenScreenLock = false;
        private boolean mIsUseTextureView = false;
        private int[] mDirectDownloadNetworkType;
        private boolean mIsSupportMultiProcess = false;
        private String abTestVersion;
        private boolean mEnablePlay = true;
        private int mAge;
        private String mKeywords;
        private String mData;
        private String appID;
        private boolean mIsAsyncInit = false;

        /**
         * On bad input the exception is thrown before the field is touched, so any earlier valid
         * appID is kept.
         */
        public Builder appID(String val) {
            if (StringUtils.isEmpty(val)) {
                throw new NullPointerException("appID is null or is empty ");
            } else {
                appID = val;
                return this;
            }
        }

        public Builder abTestVersion(String val) {
            abTestVersion = val;
            return this;
        }

        /**
         * Stores any int without a range check.
         */
        public Builder age(int val) {
            mAge = val;
            return this;
        }

        public Builder allowShowNotify(boolean val) {
            mAllowShowNotify = val;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean val) {
            mAllowShowPageWhenScreenLock = val;
            return this;
        }

        /**
         * Checks the required strings in a fixed order (appID, then channel, then app name) and
         * reports only the first one missing. For example, a builder given only appName and
         * mChannel fails with "appID == null". Because the setters reject empty values, these
         * checks fail only when a setter was never called.
         */
        public LGConfig build() {
            if (StringUtils.isEmpty(appID)) {
                throw new IllegalStateException("appID == null");
            } else if (StringUtils.isEmpty(mChannel)) {
                throw new IllegalStateException("mChannel == null");
            } else if (StringUtils.isEmpty(mAppName)) {
                throw new IllegalStateException("mAppName == null");
            } else {
                return new LGConfig(this);
            }
        }

        /**
         * Rejects null or empty names the same way appID does, leaving the previous value in
         * place.
         */
        public Builder appName(String val) {
            if (StringUtils.isEmpty(val)) {
                throw new NullPointerException("appName is null or is empty ");
            } else {
                mAppName = val;
                return this;
            }
        }

        public Builder asyncInitAD(boolean val) {
            mIsAsyncInit = val;
            return this;
        }

        public Builder data(String val) {
            mData = val;
            return this;
        }

        public Builder debug(boolean val) {
            mIsDebug = val;
            return this;
        }

        /**
         * Stores the varargs array itself. A call with no arguments stores an empty array, not
         * null, and a caller-owned array passed in stays shared with this builder and the built
         * config.
         */
        public Builder directDownloadNetworkType(int... val) {
            mDirectDownloadNetworkType = val;
            return this;
        }

        public Builder enablePlay(boolean val) {
            mEnablePlay = val;
            return this;
        }

        /**
         * Stores any int without a range check; the default is 0.
         */
        public Builder gender(int val) {
            mGender = val;
            return this;
        }

        public Builder keywords(String val) {
            mKeywords = val;
            return this;
        }

        /**
         * Sets the channel and rejects null or empty input like appID, so build() can fail on the
         * channel only if this was never called.
         */
        public Builder mChannel(String val) {
            if (StringUtils.isEmpty(val)) {
                throw new NullPointerException("channel is null or is empty ");
            } else {
                mChannel = val;
                return this;
            }
        }

        public Builder paid(boolean val) {
            mIsPaid = val;
            return this;
        }

        public Builder supportMultiProcess(boolean val) {
            mIsSupportMultiProcess = val;
            return this;
        }

        public Builder titleBarTheme(int val) {
            mTitleBarTheme = val;
            return this;
        }

        public Builder useTextureView(boolean val) {
            mIsUseTextureView = val;
            return this;
        }
    }
}
