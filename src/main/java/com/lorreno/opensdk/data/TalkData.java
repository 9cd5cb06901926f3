/*
 * Collects the fields of one talk event through setters and renders them with toString as a
 * JSON-like object tagged talk. It carries the same fields as the real-time play holder plus an
 * isShare flag, and here cid and encryptMode are strings. The three booleans are written unquoted
 * as true or false, while every other value, null ones included, is written inside quotes with no
 * escaping.
 */
package com.lorreno.opensdk.data;

public class TalkData {
    /**
     * Defaults to "0" rather than null, so an unset begin time prints as "0" while an unset
     * endTime prints as "null".
     */
    private String beginTime = "0";
    private String cid;
    private String clientNetworkType;
    private String code;
    private String consume;
    private String did;
    private String encryptMode;
    private String endTime;
    /**
     * Has no setter, so every instance is tagged talk.
     */
    private String event = "talk";
    /**
     * All three flags are primitives that default to false until their setters run.
     */
    private boolean isOptimize;
    private boolean isPrivate;
    private boolean isShare;
    private String mobileVersion;
    private String streamType;

    /**
     * Leaves every field at its declared default.
     */
    public TalkData() {
    }

    public String getBeginTime() {
        return this.beginTime;
    }

    public String getCid() {
        return this.cid;
    }

    public String getClientNetworkType() {
        return this.clientNetworkType;
    }

    public String getCode() {
        return this.code;
    }

    public String getConsume() {
        return this.consume;
    }

    public String getDid() {
        return this.did;
    }

    public String getEncryptMode() {
        return this.encryptMode;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getMobileVersion() {
        return this.mobileVersion;
    }

    public String getStreamType() {
        return this.streamType;
    }

    /**
     * The getters keep the is prefix, while the setters drop it, as in setShare.
     */
    public boolean isOptimize() {
        return this.isOptimize;
    }

    public boolean isPrivate() {
        return this.isPrivate;
    }

    public boolean isShare() {
        return this.isShare;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setClientNetworkType(String clientNetworkType) {
        this.clientNetworkType = clientNetworkType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setEncryptMode(String encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public void setOptimize(boolean isOptimize) {
        this.isOptimize = isOptimize;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output order is fixed: event, did, cid, streamType, encryptMode, the three flags, code,
        // the three timing fields, then mobileVersion and clientNetworkType.
        sb.append('{').append('\"').append("event").append('\"').append(':').append('\"').append(this.event).append('\"');
        sb.append(',').append(' ').append('\"').append("did").append('\"').append(':').append('\"').append(this.did).append('\"');
        sb.append(',').append(' ').append('\"').append("cid").append('\"').append(':').append('\"').append(this.cid).append('\"');
        sb.append(',').append(' ').append('\"').append("streamType").append('\"').append(':').append('\"').append(this.streamType).append('\"');
        sb.append(',').append(' ').append('\"').append("encryptMode").append('\"').append(':').append('\"').append(this.encryptMode).append('\"');
        // No quotes around the boolean, so it becomes a JSON literal such as "isShare":true,
        // unlike the quoted strings around it.
        sb.append(',').append(' ').append('\"').append("isOptimize").append('\"').append(':').append(this.isOptimize);
        sb.append(',').append(' ').append('\"').append("isPrivate").append('\"').append(':').append(this.isPrivate);
        sb.append(',').append(' ').append('\"').append("isShare").append('\"').append(':').append(this.isShare);
        sb.append(',').append(' ').append('\"').append("code").append('\"').append(':').append('\"').append(this.code).append('\"');
        sb.append(',').append(' ').append('\"').append("beginTime").append('\"').append(':').append('\"').append(this.beginTime).append('\"');
        sb.append(',').append(' ').append('\"').append("endTime").append('\"').append(':').append('\"').append(this.endTime).append('\"');
        // consume is stored as given; nothing here computes it from beginTime and endTime.
        sb.append(',').append(' ').append('\"').append("consume").append('\"').append(':').append('\"').append(this.consume).append('\"');
        sb.append(',').append(' ').append('\"').append("mobileVersion").append('\"').append(':').append('\"').append(this.mobileVersion).append('\"');
        sb.append(',').append(' ').append('\"').append("clientNetworkType").append('\"').append(':').append('\"').append(this.clientNetworkType).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
