/*
 * Holds a stream entry server's host, port and protocol, which getDescription joins into one
 * address string.
 */
package com.lorreno.opensdk.api.client;

/**
 * A stream entry server: host, port and protocol ("http" or "https").
 */
public class ServerParam {

    private String host;

    private int port;

    private String protocol;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getDescription() {
        return protocol + "://" + host + ":" + port;
    }
}
