/*
 * Immutable holder for the arguments of one playback of a recording stored on a device. Every
 * field is final and set once by the constructor, and the getters only return it. Nothing checks
 * the values or which set of them is used, so a caller building a by-file playback still has to
 * pass start and end times, and a by-time one still has to pass a file id and an offset.
 */
package com.lorreno.opensdk.media;

/**
 * Arguments of a device-record playback: by file (fileId, offsetTime in seconds) or by time
 * (startTime to endTime, UTC milliseconds).
 */
public class LCOpenSDK_ParamDeviceRecord {

    private final String accessToken;

    private final String deviceID;

    private final int channelId;

    private final String psk;

    private final String playToken;

    private final String fileId;

    private final long startTime;

    private final long endTime;

    private final int offsetTime;

    private final int definitionMode;

    private final boolean opt;

    /**
     * Arguments come in the same order as the fields. startTime and endTime are long because they
     * hold UTC milliseconds, which overflow an int (today's values are about 1.7e12). offsetTime
     * is in seconds, so an int is enough.
     */
    public LCOpenSDK_ParamDeviceRecord(String accessToken, String deviceID, int channelId, String psk, String playToken,
                                       String fileId, long startTime, long endTime, int offsetTime, int definitionMode,
                                       boolean opt) {
        this.accessToken = accessToken;
        this.deviceID = deviceID;
        this.channelId = channelId;
        this.psk = psk;
        this.playToken = playToken;
        this.fileId = fileId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.offsetTime = offsetTime;
        this.definitionMode = definitionMode;
        this.opt = opt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getPsk() {
        return psk;
    }

    public String getPlayToken() {
        return playToken;
    }

    public String getFileId() {
        return fileId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public int getDefinitionMode() {
        return definitionMode;
    }

    public boolean isOpt() {
        return opt;
    }
}
