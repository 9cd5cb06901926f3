/*
 * Wraps a native HTTP connection identified by a long handle. The constructor splits host and
 * port, connect asks native code for a handle, sendRequest issues requests over it into a fresh
 * HttpProxyResponse, and close destroys it. The handle is the only state shared between calls, and
 * 0 means no connection. So connect must succeed before sendRequest, and after close any further
 * request returns null until connect is called again.
 */
package com.lorreno.opensdk.api.client;

import com.lorreno.opensdk.api.utils.LogUtil;

public class HttpProxyRequest {
    private static final String TAG = "LCOpenApiClient_HttpProxyRequest";

    private long handle;
    private String host;
    private int port;
    private int https;

    static {
        // A load failure is only logged, so the class still initializes, but its native methods
        // fail with UnsatisfiedLinkError when first called.
        try {
            System.loadLibrary("LCOpenApiClient");
            LogUtil.d(TAG + " LCOpenApiClient 加载成功");
        } catch (Throwable t) {
            LogUtil.error(TAG + " LCOpenApiClient 库加载异常 " + t.toString());
        }
    }

    public HttpProxyRequest(String host, int https) {
        this.handle = 0;
        this.https = https;
        // For "name:8443", host becomes "name" and port becomes 8443; a non-numeric port makes
        // parseInt throw. Without a colon, the port is 443 when https > 0 and 80 otherwise.
        if (host.contains(":")) {
            this.host = host.substring(0, host.indexOf(":"));
            this.port = Integer.parseInt(host.substring(host.indexOf(":") + 1, host.length()));
        } else {
            this.host = host;
            this.port = https > 0 ? 443 : 80;
        }
    }

    public HttpProxyResponse sendRequest(String url, String method, String contentType,
                                         String headers, String body, boolean flag, int iTimeout, int isKeepAlive
    ) {
        LogUtil.d(TAG + " url : " + url + "\n method : " + method +
                "\n contentType : " + contentType + "\n  headers " + headers + "\n body :　" + body + "\n iTimeout " + iTimeout + "\n mHandle :"
                + handle + "\n isKeepAlive :" + isKeepAlive);
        // Returns null both when not connected and when the native request reports failure, so
        // callers must check for null.
        if (0 == handle) {
            LogUtil.error(TAG + "request mHandle is null\n");
        } else {
            HttpProxyResponse tmpResp = new HttpProxyResponse();
            if (request(handle, url, method, contentType, headers, body, flag, tmpResp, iTimeout, isKeepAlive)) {
                LogUtil.d(TAG + "request resp : [" + tmpResp.toString() + "]\n");
                return tmpResp;
            } else {
                LogUtil.error(TAG + "request failed,url[" + url + "]\n");
            }
        }
        return null;
    }

    /**
     * 打开连接
     */
    public boolean connect() {
        LogUtil.d(TAG + " HttpProxyRequest createConnection host[" + host + "],port[" + port + "],https[" + https + "]\n");
        handle = createConnection(host, port, https);
        LogUtil.d(TAG + " HttpProxyRequest createConnection handle[" + handle + "]");
        return (handle != 0);
    }

    public void close() {
        LogUtil.d(TAG + "request call  closed function \n");
        if (0 == handle) {
            LogUtil.error(TAG + "request mHandle already closed\n");
            return;
        }

        destroy(handle);
        handle = 0;
    }

    public static native void setUrlPrefix(String urlPrefix);

    public static native void setLogLevel(int level);

    private static native long createConnection(String host, int port, int https);

    private static native void destroy(long handle);

    private static native boolean request(long handle, String url, String method, String contentType,
                                          String headers, String body, boolean flag, HttpProxyResponse resp, int timeout, int isKeepAlive
    );

}
