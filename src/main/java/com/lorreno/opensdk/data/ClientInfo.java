package com.lorreno.opensdk.data;

/**
 * The phone as the configuration reports record it; the same facts as EnvironmentInfo.
 */
public class ClientInfo {

    private static final ClientInfo instance = new ClientInfo();

    public static ClientInfo getInstance() {
        return instance;
    }

    public String getClientNetwork() {
        return EnvironmentInfo.getInstance().getNetworkType();
    }

    public String getMobileVersion() {
        return EnvironmentInfo.getInstance().getMobileVersion();
    }
}
