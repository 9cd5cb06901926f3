/*
 * Keeps one process-wide record of a device network distribution event, reached through
 * getInstance and filled by chained setters that each return the same object. Because every caller
 * shares this one object, values stay from one use to the next until a setter or resetConfigData
 * overwrites them. toString renders the fields as a JSON-like object tagged
 * deviceDistributeNetwork, with every value quoted and none escaped.
 */
package com.lorreno.opensdk.data;

public class ConfigData {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ConfigData configData;
    /**
     * Defaults to "0", but resetConfigData sets it to the empty string, so after a reset it prints
     * as "" rather than "0".
     */
    private String beginTime = "0";
    private String clientNetwork;
    private String code;
    private String configMode;
    private String consume;
    private String did;
    private String endTime;
    /**
     * Has no setter, so resetConfigData leaves it alone and every render starts with
     * deviceDistributeNetwork.
     */
    private String event = "deviceDistributeNetwork";
    private String mobileVersion;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private ConfigData() {
    }

    public static ConfigData getInstance() {
        // The outer null check skips locking once the instance exists. The inner check, made while
        // holding the lock, stops two threads that both saw null from each creating an object.
        if (configData == null) {
            synchronized (ConfigData.class) {
                if (configData == null) {
                    configData = new ConfigData();
                }
            }
        }
        return configData;
    }

    public String getBeginTime() {
        return this.beginTime;
    }

    public String getClientNetwork() {
        return this.clientNetwork;
    }

    public String getCode() {
        return this.code;
    }

    public String getConfigMode() {
        return this.configMode;
    }

    public String getConsume() {
        return this.consume;
    }

    public String getDid() {
        return this.did;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getMobileVersion() {
        return this.mobileVersion;
    }

    public ConfigData resetConfigData() {
        // Sets all eight settable fields to empty strings, not null, so a toString right after a
        // reset prints "" for each of them.
        setBeginTime("").setEndTime("").setConsume("").setConfigMode("").setCode("").setDid("").setMobileVersion("").setClientNetwork("");
        return this;
    }

    /**
     * Each setter returns this, which is what lets resetConfigData and callers chain calls on the
     * shared instance.
     */
    public ConfigData setBeginTime(String beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public ConfigData setClientNetwork(String clientNetwork) {
        this.clientNetwork = clientNetwork;
        return this;
    }

    public ConfigData setCode(String code) {
        this.code = code;
        return this;
    }

    public ConfigData setConfigMode(String configMode) {
        this.configMode = configMode;
        return this;
    }

    public ConfigData setConsume(String consume) {
        this.consume = consume;
        return this;
    }

    public ConfigData setDid(String did) {
        this.did = did;
        return this;
    }

    public ConfigData setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public ConfigData setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null field is written as the word null inside quotes, so before any setter runs did
        // prints as "null".
        sb.append('{').append('\"').append("event").append('\"').append(':').append('\"').append(this.event).append('\"');
        sb.append(',').append(' ').append('\"').append("did").append('\"').append(':').append('\"').append(this.did).append('\"');
        sb.append(',').append(' ').append('\"').append("configMode").append('\"').append(':').append('\"').append(this.configMode).append('\"');
        sb.append(',').append(' ').append('\"').append("code").append('\"').append(':').append('\"').append(this.code).append('\"');
        sb.append(',').append(' ').append('\"').append("beginTime").append('\"').append(':').append('\"').append(this.beginTime).append('\"');
        sb.append(',').append(' ').append('\"').append("endTime").append('\"').append(':').append('\"').append(this.endTime).append('\"');
        sb.append(',').append(' ').append('\"').append("consume").append('\"').append(':').append('\"').append(this.consume).append('\"');
        sb.append(',').append(' ').append('\"').append("mobileVersion").append('\"').append(':').append('\"').append(this.mobileVersion).append('\"');
        sb.append(',').append(' ').append('\"').append("clientNetwork").append('\"').append(':').append('\"').append(this.clientNetwork).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
