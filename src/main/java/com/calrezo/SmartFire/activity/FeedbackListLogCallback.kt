/*
 * Logs the reply to the feedback list request: on success the status code and raw response text,
 * on error only the error code; a null error logs nothing.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.http.HttpManage

import org.apache.http.Header

/**
 * 反馈列表请求的响应回调
 */

class FeedbackListLogCallback : HttpManage.ResultCallback<String>() {

        override fun onSuccess(code: Int, response: String?) {
            MyApplication.logger.d("code:$code\tresponse:$response")
        }

        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            error?.let {
                MyApplication.logger.d("Code:${it.code}")
            }
        }
    }
