/*
 * Parses the server's reply to a payment-status query and drives the paying activity from it,
 * reaching that activity and the payId through the PayOrderStatusQuery passed in. A pending order
 * (status 1) makes the callback query again with itself as the callback, so polling goes on until
 * another status or an error arrives. Status 2 opens the success screen, and every other outcome
 * shows a failure toast.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.Toasty
import org.apache.http.Header
import org.json.JSONObject

/**
 * 查询订单支付状态的回调
 */
internal class PayStatusCallback(val runnable: PayOrderStatusQuery) : HttpManage.ResultCallback<String>() {
    /**
     * The progress indicator is hidden before the failure toast, so the activity does not stay
     * blocked after a network error.
     */
    override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
        runnable.activity.dismissHUMProgress()
        if (error != null) {
            MyApplication.logger.e("errCode:" + error.code)
        }
        var err = MyApplication.myApplication.getString(R.string.tips_recharge_result_fail)
        Toasty.error(MyApplication.myApplication, err)!!.show()
    }

    override fun onSuccess(code: Int, response: String?) {
        MyApplication.logger.d("code:$code\tresponse:$response")
        try {
            val jsonObject = JSONObject(response)
            // A body without an integer code, a data object or an integer status throws, and the
            // catch below reports it as a failure.
            val bodyCode = jsonObject.getInt("code")
            if (bodyCode == 200) {
                val dataJSONObject = jsonObject.getJSONObject("data")
                val status = dataJSONObject.getInt("status")
                if (status == 1) {//待支付
                    MyApplication.logger.d("\u670d\u52a1\u5668\u7aef\u53ef\u80fd\u672a\u53ca\u65f6\u66f4\u65b0\u8ba2\u5355\u72b6\u6001\u91cd\u65b0\u83b7\u53d6")
                    // Passing this callback again starts the next query at once, with no delay or
                    // counter, so any number of pending replies keeps polling.
                    HttpManage.getHttpManage().getPayOrderStatus(MyApplication.myApplication, runnable.payId, this)
                } else if (status == 2) {//支付成功
                    runnable.activity.dismissHUMProgress()
                    val bundle = Bundle()
                    // The success screen gets payment and payId as separate extras, plus the whole
                    // data object serialized as payment_json.
                    bundle.putString("payment", dataJSONObject.getString("payment"))
                    bundle.putString("payId", dataJSONObject.getString("payId"))
                    bundle.putString("payment_json", dataJSONObject.toString())
                    runnable.activity.openActivity(RechargeSucceedActivity::class.java, bundle)
                    runnable.activity.finish()
                } else {
                    runnable.activity.dismissHUMProgress()

                    val err = MyApplication.myApplication.getString(R.string.tips_recharge_result_fail)
                    Toasty.error(MyApplication.myApplication, err)!!.show()
                }
            } else {
                var err = MyApplication.myApplication.getString(R.string.tips_recharge_result_fail)
                Toasty.error(MyApplication.myApplication, err)!!.show()
            }

        } catch (e: Exception) {
            // This catches JSON errors and any exception from the steps above, including opening
            // the success activity.
            MyApplication.logger.e(e)
            var err = MyApplication.myApplication.getString(R.string.tips_recharge_result_fail)
            Toasty.error(MyApplication.myApplication, err)!!.show()
        }
    }
}
