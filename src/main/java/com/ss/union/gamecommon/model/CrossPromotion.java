/*
 * A plain holder for one promotion's fields, filled through setters and read through getters. It
 * checks no values and keeps no rules of its own.
 */
package com.ss.union.gamecommon.model;

/**
 * 交叉推广: one promoted game, stored as a cross_promotion row by LogStore and shown by the float
 * window. startDownload is the download state (0 none, 1 started, 3 finished), which also decides
 * the click action and whether a dismissed window drops the promotion.
 */
public class CrossPromotion {
    /**
     * Read back through getId, since there is no getRecId.
     */
    private int recId;
    private String appId;
    private String downloadUrl;
    private String videoUrl;
    /**
     * getStartDownload, getActionType and getShowType all return this one field. For example,
     * setStartDownload(3) makes all three return 3, so the download state, click action and show
     * type can never differ.
     */
    private int startDownload;
    private String gameName;
    /**
     * Set through setPkgName and read back through getPackageName.
     */
    private String pkgName;
    private String title;
    private int showCount;
    private int gameId;
    private boolean videoDownload;
    /**
     * Read back through getVideoPath.
     */
    private String videoLocalPath;

    public int getId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getStartDownload() {
        return startDownload;
    }

    public void setStartDownload(int startDownload) {
        this.startDownload = startDownload;
    }

    /**
     * Not a separate field: it mirrors startDownload, so changing the download state also changes
     * the action.
     */
    public int getActionType() {
        return startDownload;
    }

    /**
     * Also mirrors startDownload, so a show type cannot be set apart from the download state.
     */
    public int getShowType() {
        return startDownload;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPackageName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public boolean isVideoDownload() {
        return videoDownload;
    }

    public void setVideoDownload(boolean videoDownload) {
        this.videoDownload = videoDownload;
    }

    public String getVideoPath() {
        return videoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        this.videoLocalPath = videoLocalPath;
    }
}
