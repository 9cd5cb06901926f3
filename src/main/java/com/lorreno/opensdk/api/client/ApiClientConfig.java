package com.lorreno.opensdk.api.client;

/**
 * Where the SDK's requests go (the host that LCOpenSDK_Api.initOpenApi was given) and the versions
 * they announce.
 */
public class ApiClientConfig {

    private static String host;

    private static String apiVersion;

    private static String sdkVersion;

    private static String protocolVersion;

    public static void init() {
        host = null;
    }

    public static void setVersion(String apiVersion, String sdkVersion, String protocolVersion) {
        ApiClientConfig.apiVersion = apiVersion;
        ApiClientConfig.sdkVersion = sdkVersion;
        ApiClientConfig.protocolVersion = protocolVersion;
    }

    public static void setHost(String host) {
        ApiClientConfig.host = host;
    }

    public static String getHost() {
        return host;
    }
}
