/*
 * Result callback for the device mute request: success logs the status code and raw response,
 * while failure logs a fixed message without the headers or error details.
 */
package com.calrezo.SmartFire

import com.calrezo.SmartFire.http.HttpManage
import org.apache.http.Header

class DeviceMuteCallback : HttpManage.ResultCallback<String?>() {

    override fun onSuccess(code: Int, response: String?) {
        MyApplication.logger.e("code:$code\tresponse:$response")
    }

    override fun onError(headers: Array<Header?>?, error: HttpManage.Error?) {
        MyApplication.logger.e("发送静音命令失败")
    }
}
