/*
 * Keeps one process-wide description of the app and device environment, reached through
 * getInstance and filled by chained setters that each return the same object. Because every caller
 * shares this object, a value stays until a later setter replaces it. toString renders it as a
 * JSON-like object tagged userEnvironment, with every value quoted and none escaped.
 */
package com.lorreno.opensdk.data;

public class UserEnvironmentData {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile UserEnvironmentData userEnvironmentData = null;
    private String appName;
    private String appSoloId;
    private String appVersion;
    private String event = "userEnvironment";
    private String mobileVersion;
    /**
     * Stored as a string in whatever form the caller supplies; nothing here formats or checks it.
     */
    private String time;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private UserEnvironmentData() {
    }

    public static UserEnvironmentData getInstance() {
        // The outer null check skips locking once the instance exists. The inner check, made under
        // the lock, stops two threads that both saw null from each creating an object.
        if (userEnvironmentData == null) {
            synchronized (UserEnvironmentData.class) {
                if (userEnvironmentData == null) {
                    userEnvironmentData = new UserEnvironmentData();
                }
            }
        }
        return userEnvironmentData;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppSoloId() {
        return this.appSoloId;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getMobileVersion() {
        return this.mobileVersion;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * Returns this, which lets calls be chained on the shared instance.
     */
    public UserEnvironmentData setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public UserEnvironmentData setAppSoloId(String appSoloId) {
        this.appSoloId = appSoloId;
        return this;
    }

    public UserEnvironmentData setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public UserEnvironmentData setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
        return this;
    }

    public UserEnvironmentData setTime(String time) {
        this.time = time;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Unlike the event holders, there is no beginTime default here, so every field except
        // event prints as "null" until its setter runs.
        sb.append('{').append('\"').append("event").append('\"').append(':').append('\"').append(this.event).append('\"');
        sb.append(',').append(' ').append('\"').append("appName").append('\"').append(':').append('\"').append(this.appName).append('\"');
        sb.append(',').append(' ').append('\"').append("appVersion").append('\"').append(':').append('\"').append(this.appVersion).append('\"');
        sb.append(',').append(' ').append('\"').append("appSoloId").append('\"').append(':').append('\"').append(this.appSoloId).append('\"');
        sb.append(',').append(' ').append('\"').append("mobileVersion").append('\"').append(':').append('\"').append(this.mobileVersion).append('\"');
        sb.append(',').append(' ').append('\"').append("time").append('\"').append(':').append('\"').append(this.time).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
