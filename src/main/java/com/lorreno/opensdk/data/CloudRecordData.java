/*
 * Collects the fields of one cloud-record playback event through setters and renders them with
 * toString as a JSON-like object tagged cloudRecordPlay. The event tag has no setter, beginTime
 * starts at "0", and every other field starts null. Each value is put into the output as it is,
 * with no escaping, and wrapped in quotes, so the text is only valid JSON while no value contains
 * a quote or backslash.
 */
package com.lorreno.opensdk.data;

public class CloudRecordData {
    /**
     * Defaults to "0" rather than null, so an unset begin time prints as "0" while an unset
     * endTime prints as "null" inside quotes.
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
     * Written first by toString; since no setter touches it, every instance reports
     * cloudRecordPlay.
     */
    private String event = "cloudRecordPlay";
    private String mobileVersion;
    private String recordId;

    /**
     * Leaves every field at its declared default until the setters run.
     */
    public CloudRecordData() {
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

    public String getRecordId() {
        return this.recordId;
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

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output order is fixed: event, did, cid, recordId, encryptMode, code, the three timing
        // fields, then mobileVersion and clientNetworkType. StringBuilder.append writes a null
        // field as the word null, which here still sits inside quotes.
        sb.append('{').append('\"').append("event").append('\"').append(':').append('\"').append(this.event).append('\"');
        sb.append(',').append(' ').append('\"').append("did").append('\"').append(':').append('\"').append(this.did).append('\"');
        sb.append(',').append(' ').append('\"').append("cid").append('\"').append(':').append('\"').append(this.cid).append('\"');
        sb.append(',').append(' ').append('\"').append("recordId").append('\"').append(':').append('\"').append(this.recordId).append('\"');
        sb.append(',').append(' ').append('\"').append("encryptMode").append('\"').append(':').append('\"').append(this.encryptMode).append('\"');
        sb.append(',').append(' ').append('\"').append("code").append('\"').append(':').append('\"').append(this.code).append('\"');
        sb.append(',').append(' ').append('\"').append("beginTime").append('\"').append(':').append('\"').append(this.beginTime).append('\"');
        sb.append(',').append(' ').append('\"').append("endTime").append('\"').append(':').append('\"').append(this.endTime).append('\"');
        // consume is stored as given; nothing in this class derives it from beginTime and endTime.
        sb.append(',').append(' ').append('\"').append("consume").append('\"').append(':').append('\"').append(this.consume).append('\"');
        sb.append(',').append(' ').append('\"').append("mobileVersion").append('\"').append(':').append('\"').append(this.mobileVersion).append('\"');
        sb.append(',').append(' ').append('\"').append("clientNetworkType").append('\"').append(':').append('\"').append(this.clientNetworkType).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
