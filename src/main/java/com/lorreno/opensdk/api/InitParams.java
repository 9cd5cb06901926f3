/*
 * Holds the context, host and token needed to initialize the SDK, and validates them on demand.
 * Neither the constructor nor the setters check their arguments, so checkParam must be called
 * after the final values are set.
 */
package com.lorreno.opensdk.api;

import android.content.Context;

public class InitParams {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 主机地址
     */
    private String host;
    /**
     * 会话
     */
    private String token;

    /**
     * 构造
     * @param context 上下文
     * @param host 主机地址
     * @param token 会话
     */
    public InitParams(Context context, String host, String token) {
        this.context = context;
        this.host = host;
        this.token = token;
    }

    /**
     * 校验初始化参数
     * @throws Exception
     */
    public void checkParam() throws Exception {
        // Checks run in the order context, host, token, and the first failing one throws, so only
        // one problem is reported per call; strings made only of whitespace pass the emptiness
        // checks.
        if (null == context) {
            throw new Exception("context must not null");
        }
        if (null == host || host.isEmpty()) {
            throw new Exception("host must not null or empty");
        }
        if (null == token || token.isEmpty()) {
            throw new Exception("token must not null or empty");
        }
    }

    public Context getContext() {
        return context;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
