/*
 * Runnable that shows the payment-failed message as an error toast, using the application context
 * rather than an activity.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.Toasty

internal object PayFailedToast : Runnable {
    override fun run() {
        val desc = MyApplication.myApplication.getString(R.string.tips_pay_err_fail)
        Toasty.error(MyApplication.myApplication, desc)!!.show()
    }
}
