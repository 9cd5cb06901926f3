/*
 * Logs the result of the push unregistration request only. A null error gives a fixed line,
 * otherwise its code and message are logged. A success logs the status and body.
 */
package com.calrezo.SmartFire.http

import com.calrezo.SmartFire.MyApplication

import org.apache.http.Header

/**
 * 注销信鸽推送
 */

internal class UnregisterTpushCallback : HttpManage.ResultCallback<String>() {

    override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
        if (error == null) {
            MyApplication.logger.e("unregister tpush fail")
            return
        }
        MyApplication.logger.e("unregister tpush fail code:" + error.code + "\tmessage:" + error
                .msg)
    }

    override fun onSuccess(code: Int, response: String?) {
        MyApplication.logger.e("code:" + code + "\tresponse:" + response)
    }

}
