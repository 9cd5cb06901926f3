/*
 * Shows the recharge-result progress HUD on the RechargeActivity, then requests the status of
 * order payId; PayStatusCallback receives this task, which exposes activity and payId.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage

internal class PayOrderStatusQuery(internal val activity: RechargeActivity, internal val payId: String) : Runnable {

    override fun run() {
        val desc = MyApplication.myApplication.getString(R.string.tips_recharge_result)
        activity.showHUDProgress(desc)

        HttpManage.getHttpManage().getPayOrderStatus(MyApplication.myApplication, payId, PayStatusCallback(this))
    }

}
