/*
 * Robolectric tests of the order detail screen, which is opened with a payId extra and an order
 * passed as payment_json. The first test creates an order through Bills.newOrder and passes a copy
 * marked status 10. The screen must show the cloud's own record for a known payId, and keep the
 * passed copy, read as cancelled, when the cloud knows no such order. The second test uses the
 * customer service popup: one item starts a phone call, the other copies an account name to the
 * clipboard and, when no app can open it, shows a not-installed toast.
 */
package com.calrezo.SmartFire.activity

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderDetailsActivityTest {
    private val app get() = MyApplication.myApplication

    private fun open(payId: String, passed: JSONObject): OrderDetailsActivity = Robolectric.buildActivity(OrderDetailsActivity::class.java,
            Intent(app, OrderDetailsActivity::class.java).putExtra("payId", payId).putExtra("payment_json", passed.toString())).setup().get()

    private fun OrderDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theStandInsOrderIsShownAndThePassedOneWhenItKnowsNone() {
        Cloud.signIn()
        val order = Bills.newOrder(2)
        // The copy passed in says status 10, so seeing the wait-pay text proves the cloud's status
        // replaced it.
        val details = open(order.getString("payId"), JSONObject(order.toString()).put("status", 10))
        Cloud.idleUntil { details.text(R.id.txt_order_detail_payment_id) == order.getString("payId") }
        // Payment type 2, as the order was created, is expected to show the txt_ali_pay text;
        // price and creation time come from the cloud's order.
        assertEquals(listOf(order.getString("payment"), details.getString(R.string.txt_sms_remind_buy2), details.getString(R.string.txt_sms_remind_buy),
                details.getString(R.string.txt_ali_pay), details.getString(R.string.txt_order_wait_pay),
                details.getString(R.string.title_order_detail_payment_create_time), order.getString("registrationTime")),
                listOf(R.id.txt_payment_price, R.id.txt_payment_content, R.id.txt_order_detail_payment_content, R.id.txt_order_detail_payment_type,
                        R.id.txt_order_detail_payment_result, R.id.title_order_detail_payment_time, R.id.txt_order_detail_payment_time).map { details.text(it) })

        // the stand-in knows no such order (434702): the order handed over stays
        val unknown = open("SF0", JSONObject(order.toString()).put("payId", "SF0").put("status", 10))
        Cloud.idleUntil { unknown.text(R.id.txt_order_detail_payment_id) == "SF0" }
        assertEquals(details.getString(R.string.txt_order_cancel), unknown.text(R.id.txt_order_detail_payment_result))
    }

    @Test
    fun customerServiceCallsTheNumberOrCopiesTheOfficialAccountForWeChat() {
        Cloud.signIn()
        val order = Bills.newOrder(1)
        val details = open(order.getString("payId"), order)
        // Each use opens the customer service popup afresh and taps one of its items.
        val service = { item: Int ->
            details.findViewById<View>(R.id.txt_contact_customer_service).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
        }
        // With CALL_PHONE granted, the call is started directly as ACTION_CALL and not as a dial
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        service(R.id.txt_contact_with_phone)
        val call = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:000-0000000", call.action to call.dataString)

        Thread.sleep(600) // the screen takes a second tap on the same row after 500 ms only
        service(R.id.txt_contact_WeChat_Subscription)
        assertEquals("gh_example00000", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
        // Android resolves the activity it starts: WeChat isn't installed here
        shadowOf(app).checkActivities(true)
        // The dialog's positive button tries to open the app; its failure has to end in the
        // not-installed toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Cloud.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.tips_wechat_not_install), ShadowToast.getTextOfLatestToast())
    }
}
