/*
 * Keeps one process-wide set of app credentials, token, platform name and SDK version, reached
 * through getInstance. Setters return the same instance so calls can be chained. platform has no
 * setter and stays Android, while sdkVersion starts at 3.11.8 and can be replaced.
 */
package com.lorreno.opensdk.data;

public class SdkInfo {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SdkInfo instance = null;
    private String appId;
    private String appKey;
    private String appSecret;
    /**
     * Has no setter, so getPlatform always returns Android.
     */
    private String platform = "Android";
    private String sdkVersion = "3.11.8";
    /**
     * Starts null, like the app fields, until a setter stores a value.
     */
    private String token;

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        if (instance == null) {
            synchronized (SdkInfo.class) {
                if (instance == null) {
                    instance = new SdkInfo();
                }
            }
        }
        return instance;
    }

    public SdkInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SdkInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public SdkInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getAppId() {
        return this.appId;
    }

    public SdkInfo setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public String getToken() {
        return this.token;
    }

    public SdkInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }
}
