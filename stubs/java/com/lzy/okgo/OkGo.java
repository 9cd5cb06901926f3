// Stand-in for OkGo (com.lzy.net:okgo), which no registry serves: the entry point of the one call the app makes,
// OkGo.get<File>(url).tag(..).execute(FileCallback(dir, name)), a real HTTP download.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
