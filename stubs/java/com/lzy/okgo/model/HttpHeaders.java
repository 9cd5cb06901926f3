// Stand-in for OkGo's HttpHeaders (com.lzy.net:okgo): the header map that the app's MyHttpHeaders fills.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {

    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(String key, String value) {
        headersMap.put(key, value);
    }
}
