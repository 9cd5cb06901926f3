/*
 * Shows the payment-cancelled message as a normal, not error, toast, then sends a cancel request
 * for payId through HttpManage with PayCancelCallback handling the reply.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.Toasty

internal class PayOrderCancel(private val payId: String) : Runnable {

    override fun run() {
        val desc = MyApplication.myApplication.getString(R.string.tips_pay_err_cancel)
        Toasty.normal(MyApplication.myApplication, desc)!!.show()
        HttpManage.getHttpManage().payOderCancel(MyApplication.myApplication, payId, PayCancelCallback())
    }
}
