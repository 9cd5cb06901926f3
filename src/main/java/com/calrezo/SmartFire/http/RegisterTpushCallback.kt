/*
 * Logs the result of the push registration request only. A null error gives a fixed line,
 * otherwise its code and message are logged. A success logs the status and body.
 */
package com.calrezo.SmartFire.http

import com.calrezo.SmartFire.MyApplication

import org.apache.http.Header

/**
 * 通知用户注册信鸽推送
 */

internal class RegisterTpushCallback : HttpManage.ResultCallback<String>() {

    override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
        if (error == null) {
            MyApplication.logger.e("register tpush fail")
            return
        }
        MyApplication.logger.e("register tpush fail code:" + error.code + "\tmessage:" + error
                .msg)
    }

    override fun onSuccess(code: Int, response: String?) {
        MyApplication.logger.e("code:" + code + "\tresponse:" + response)
    }
}
