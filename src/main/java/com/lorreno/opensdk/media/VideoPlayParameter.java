/*
 * Mutable record of how a window was last asked to play, built by chaining the setters and read
 * back through the getters. It covers every play type in one class, so each call fills only the
 * fields its type needs and leaves the rest as they were. Nothing here checks the values or ties a
 * field to a play type.
 */
package com.lorreno.opensdk.media;

/**
 * The arguments of a window's last play call. Play type 1 is live view, 2 device playback by
 * file, 3 by time and 6 cloud playback. The setters return this, so a call is built in one chain.
 */
public class VideoPlayParameter {

    /**
     * Starts at 0, which is none of the listed play types, so a parameter object whose setPlayType
     * was never called matches no case.
     */
    private int playType;

    private String accessToken;

    private String deviceId;

    private int channelId;

    private String psk;

    private String recordId;

    private int recordType;

    /**
     * startTime and endTime are long, like the time range of LCOpenSDK_ParamDeviceRecord, so
     * millisecond timestamps fit without overflow.
     */
    private long startTime;

    private long endTime;

    private int timeout;

    private boolean cloudReplay;

    private String playToken;

    private int streamId;

    private boolean opt;

    private boolean ahReplay;

    private boolean openAudio;

    private int imageSize;

    /**
     * fileId and offsetTime carry the by-file playback values, and startTime and endTime the
     * by-time ones. Both sets can be filled at once, because no setter clears the other.
     */
    private String fileId;

    private int offsetTime;

    private int definitionMode;

    private int platform;

    /**
     * Every setter only assigns and returns this, so a chain such as
     * setPlayType(3).setStartTime(a).setEndTime(b) fills one object. Because nothing is reset,
     * reusing an object keeps stale values: a fileId set for play type 2 is still there after a
     * switch to type 3 unless it is set again.
     */
    public VideoPlayParameter setPlayType(int playType) {
        this.playType = playType;
        return this;
    }

    public VideoPlayParameter setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public VideoPlayParameter setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public VideoPlayParameter setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public VideoPlayParameter setPsk(String psk) {
        this.psk = psk;
        return this;
    }

    public VideoPlayParameter setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public VideoPlayParameter setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }

    public VideoPlayParameter setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public VideoPlayParameter setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public VideoPlayParameter setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public VideoPlayParameter setCloudReplay(boolean cloudReplay) {
        this.cloudReplay = cloudReplay;
        return this;
    }

    public VideoPlayParameter setPlayToken(String playToken) {
        this.playToken = playToken;
        return this;
    }

    public VideoPlayParameter setStreamId(int streamId) {
        this.streamId = streamId;
        return this;
    }

    public VideoPlayParameter setOpt(boolean opt) {
        this.opt = opt;
        return this;
    }

    public VideoPlayParameter setAhReplay(boolean ahReplay) {
        this.ahReplay = ahReplay;
        return this;
    }

    public VideoPlayParameter setOpenAudio(boolean openAudio) {
        this.openAudio = openAudio;
        return this;
    }

    public VideoPlayParameter setImageSize(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public VideoPlayParameter setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public VideoPlayParameter setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
        return this;
    }

    public VideoPlayParameter setDefinitionMode(int definitionMode) {
        this.definitionMode = definitionMode;
        return this;
    }

    public VideoPlayParameter setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Getters return exactly what was last set. A field that was never set reads as its Java
     * default: 0, false or null.
     */
    public int getPlayType() {
        return playType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getPsk() {
        return psk;
    }

    public String getRecordId() {
        return recordId;
    }

    public int getRecordType() {
        return recordType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isCloudReplay() {
        return cloudReplay;
    }

    public String getPlayToken() {
        return playToken;
    }

    public int getStreamId() {
        return streamId;
    }

    public boolean isOpt() {
        return opt;
    }

    public boolean isAhReplay() {
        return ahReplay;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public int getImageSize() {
        return imageSize;
    }

    public String getFileId() {
        return fileId;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public int getDefinitionMode() {
        return definitionMode;
    }

    public int getPlatform() {
        return platform;
    }
}
