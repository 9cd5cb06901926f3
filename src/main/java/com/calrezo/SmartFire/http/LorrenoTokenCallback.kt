/*
 * Errors are only logged. A success stores the whole body as MyApplication's lechageToken and then
 * sends empty message 0x2710 to its mHandler, so the handler runs after the token is in place.
 */
package com.calrezo.SmartFire.http

import com.calrezo.SmartFire.MyApplication

import org.apache.http.Header

/**
 * 获取乐橙token
 *
 */

internal class LorrenoTokenCallback : HttpManage.ResultCallback<String>() {

    override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
        if (error == null) {
            MyApplication.logger.e("modify user icon fail")
            return
        }
        MyApplication.logger.e("modify user name icon code:" + error.code + "\tmessage" + error.msg)
    }

    override fun onSuccess(code: Int, response: String?) {
        MyApplication.logger.e("code:" + code)
        MyApplication.myApplication.lechageToken = response
        MyApplication.myApplication.mHandler.sendEmptyMessage(0x2710)
    }
}
