package com.lorreno.opensdk.media;

/**
 * A device as the cloud describes it to the play tasks: its abilities (comma-separated, e.g.
 * "RTSV1,TCM"), encryption, login and platform, and, on the optimised route, the stream to open.
 */
public class Device {

    public String ability = "";

    public StreamInfo streamInfo;

    public int platForm;

    private boolean encrypt;

    private int encryptMode;

    private boolean easy4ipDevice;

    private String deviceCatalog = "";

    private String devLoginName = "";

    private String devLoginPassword = "";

    public String getAbility() {
        return ability;
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public int getPlatForm() {
        return platForm;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public boolean isEasy4ipDevice() {
        return easy4ipDevice;
    }

    public String getDeviceCatalog() {
        return deviceCatalog;
    }

    public String getDevLoginName() {
        return devLoginName;
    }

    public String getDevLoginPassword() {
        return devLoginPassword;
    }

    public void setDevLoginPassword(String devLoginPassword) {
        this.devLoginPassword = devLoginPassword;
    }

    /**
     * The stream that a play task asks the stream entry (streamEntryAddr, "host:port" or
     * "proto://host:port") for.
     */
    public static class StreamInfo {

        public String channelId;

        public String requestType;

        public String streamId;

        public String encrypt;

        public String type;

        public String recordId;

        public String startTime;

        public String endTime;

        public String streamEntryAddr;

        @Override
        public String toString() {
            return "StreamInfo{channelId=" + channelId + ", requestType=" + requestType + ", streamId=" + streamId
                    + ", encrypt=" + encrypt + ", type=" + type + ", recordId=" + recordId + ", startTime=" + startTime
                    + ", endTime=" + endTime + ", streamEntryAddr=" + streamEntryAddr + "}";
        }
    }
}
