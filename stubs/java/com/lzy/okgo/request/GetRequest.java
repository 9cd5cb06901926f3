// Stand-in for OkGo's GetRequest (com.lzy.net:okgo): the type that OkGo.get(url) hands back.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }
}
