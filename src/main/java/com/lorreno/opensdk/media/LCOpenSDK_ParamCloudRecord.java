/*
 * A value object: the constructor takes all nine values at once, and each field is final with only
 * a getter, so changing any argument means building a new instance. Besides the record fields, it
 * carries accessToken, the device and channel, and psk and playToken, passed through unchanged.
 */
package com.lorreno.opensdk.media;

/**
 * Arguments of a cloud-record playback: the record (recordRegionId, recordType), where to start
 * in it (offsetTime, seconds) and how long to wait for it (timeout).
 */
public class LCOpenSDK_ParamCloudRecord {

    private final String accessToken;

    private final String deviceID;

    private final int channelId;

    private final String psk;

    private final String playToken;

    private final String recordRegionId;

    private final int recordType;

    private final int offsetTime;

    private final int timeout;

    /**
     * The three trailing ints are recordType, offsetTime and timeout, in that order; they share a
     * type, so the compiler cannot catch a swap among them.
     */
    public LCOpenSDK_ParamCloudRecord(String accessToken, String deviceID, int channelId, String psk, String playToken,
                                      String recordRegionId, int recordType, int offsetTime, int timeout) {
        this.accessToken = accessToken;
        this.deviceID = deviceID;
        this.channelId = channelId;
        this.psk = psk;
        this.playToken = playToken;
        this.recordRegionId = recordRegionId;
        this.recordType = recordType;
        this.offsetTime = offsetTime;
        this.timeout = timeout;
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

    public String getRecordRegionId() {
        return recordRegionId;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public int getTimeout() {
        return timeout;
    }
}
