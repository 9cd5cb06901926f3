/*
 * Starts RechargeSucceedActivity with the extras the recharge flow passes for a fresh order. It
 * checks the paid message and the quota line, both before and after the screen refreshes the
 * quotas. Continue must open OrderDetailsActivity with the same payId and JSON and close the
 * screen. Return must simply close a second copy.
 */
package com.calrezo.SmartFire.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RechargeSucceedActivityTest {
    @Test
    fun showsThePaymentRefreshesTheQuotasAndGoesOnToTheOrderOrBack() {
        Cloud.signIn()
        val app = MyApplication.myApplication
        val order = Bills.newOrder(1)
        val start = Intent(app, RechargeSucceedActivity::class.java).putExtra("payment", order.getString("payment"))
                .putExtra("payId", order.getString("payId")).putExtra("payment_json", order.toString())
        // A phone quota of -1 lets the wait below tell when a refresh has replaced it with a real,
        // non-negative count.
        app.pushPhoneNumber = -1
        val done = Robolectric.buildActivity(RechargeSucceedActivity::class.java, start).setup().get()
        val text = { id: Int -> done.findViewById<TextView>(id).text.toString() }
        assertEquals(String.format(done.getString(R.string.txt_pay_succeed), order.getString("payment")), text(R.id.txt_recharge_succeed))
        // As a lambda, left reads the quotas anew on each call; the first check holds before any
        // refresh, with -1 in the text.
        val left = { String.format(done.getString(R.string.txt_all_remind_info), "${app.pushPhoneNumber}", "${app.pushSmsNumber}", "${app.pushMailboxNumber}") }
        assertEquals(left(), text(R.id.txt_all_remind_info))
        Cloud.idleUntil { app.pushPhoneNumber >= 0 && text(R.id.txt_all_remind_info) == left() }

        done.findViewById<View>(R.id.txt_recharge_continue).performClick()
        val details = shadowOf(done).nextStartedActivity
        assertEquals(OrderDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(order.getString("payId") to order.toString(), details.getStringExtra("payId") to details.getStringExtra("payment_json"))
        assertTrue(done.isFinishing)

        Thread.sleep(600) // the screen takes a second tap after 500 ms only
        // A fresh copy is needed because the first one is already finishing.
        val again = Robolectric.buildActivity(RechargeSucceedActivity::class.java, start).setup().get()
        again.findViewById<View>(R.id.txt_recharge_return).performClick()
        assertTrue(again.isFinishing)
    }
}
