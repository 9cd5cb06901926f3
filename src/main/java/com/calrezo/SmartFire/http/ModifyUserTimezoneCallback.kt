/*
 * Logs the result only. onError logs a fixed line for a null error, otherwise its code and
 * message. onSuccess logs the status and body, with no further effect.
 */
package com.calrezo.SmartFire.http

import com.calrezo.SmartFire.MyApplication

import org.apache.http.Header

/**
 * 修改用户时区
 */

internal class ModifyUserTimezoneCallback : HttpManage.ResultCallback<String>() {

    override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
        if (error == null) {
            MyApplication.logger.e("get user info fail")
            return
        }
        MyApplication.logger.e("get user info fail code:" + error.code + "\tmessage:" + error.msg)

    }

    override fun onSuccess(code: Int, response: String?) {
        MyApplication.logger.e("code:" + code + "\tresponse:" + response)
    }
}
