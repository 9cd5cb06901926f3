/*
 * Handles the result of a payment cancel request by only logging it: the error code when one is
 * given, otherwise the HTTP code and response body.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.http.HttpManage
import org.apache.http.Header

class PayCancelCallback : HttpManage.ResultCallback<String>() {
    override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
        if (error != null) {
            MyApplication.logger.e("errCode:" + error.code)
        }
    }

    override fun onSuccess(code: Int, response: String?) {
        MyApplication.logger.d("code:$code\tresponse:$response")
    }
}
