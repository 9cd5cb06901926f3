/*
 * Runnable that shows the payment network-error message as an error toast through the application
 * context, needing no activity.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.Toasty

internal object PayNetworkErrorToast : Runnable {
    override fun run() {
        var desc = MyApplication.myApplication.getString(R.string.tips_pay_err_network_err)
        Toasty.error(MyApplication.myApplication, desc)!!.show()
    }
}
