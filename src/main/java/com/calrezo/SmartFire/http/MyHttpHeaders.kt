/*
 * HttpHeaders subclass whose extra constructor copies every entry of a map into the inherited
 * headers.
 */
package com.calrezo.SmartFire.http

import com.lzy.okgo.model.HttpHeaders

/**
 * Name: 请求头
 */

class MyHttpHeaders : HttpHeaders {

    constructor() : super()

    constructor(key: String, value: String) : super(key, value)

    constructor(map: Map<String, String>) : super() {
        headersMap.putAll(map)
    }
}
