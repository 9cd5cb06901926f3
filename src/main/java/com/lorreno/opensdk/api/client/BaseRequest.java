package com.lorreno.opensdk.api.client;

/**
 * An open-API call: build(id) fills method, body (the request data as JSON) and timeout for the
 * host the SDK was started with; createResponse() gives the holder that parses the answer's data.
 */
public abstract class BaseRequest {

    protected String host;

    protected String method;

    protected String body;

    protected int timeout;

    protected String flag;

    public abstract boolean build(int id);

    public abstract BaseResponse createResponse();

    /**
     * False when the SDK has no host yet (LCOpenSDK_Api.initOpenApi not called) or there is no body.
     */
    protected boolean buildApi(String method, String body, int timeout, String flag) {
        this.host = ApiClientConfig.getHost();
        this.method = method;
        this.body = body;
        this.timeout = timeout;
        this.flag = flag;
        return host != null && body != null;
    }
}
