/*
 * Drives the recharge screen: quota texts, plan chooser popups, three payment routes, service
 * description links and the order-list link, checking each created order through Bills. buy opens
 * a service's plan popup, picks the month plan, confirms it and picks a payment method in a second
 * popup. toastOf clears the toast record first, so only a toast raised by its block counts.
 * weChatAnswers replays a payment answer into WXPayEntryActivity through the SDK's own message
 * channel. The last test points HttpManage.host at a dead port to see the screen without plans.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.PayPlay
import com.calrezo.SmartFire.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RechargeActivityTest {
    private val app get() = MyApplication.myApplication

    /** signs in and opens the recharge screen from the settings, with 7 phone calls and no mails left */
    private fun open(): RechargeActivity {
        Cloud.signIn()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.btn_recharge).performClick()
        // The quotas are set after settings has started the recharge intent but before
        // RechargeActivity is built, so the new screen reads 7 and 0.
        app.pushPhoneNumber = 7
        app.pushMailboxNumber = 0
        return Robolectric.buildActivity(RechargeActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
    }

    private fun popup() = shadowOf(app).latestPopupWindow

    /** once the plans are in, picks the month plan of [control]'s kind and pays with [payWith]: gives back the plan chooser */
    private fun buy(recharge: RechargeActivity, control: Int, payWith: Int): View {
        // The tap is repeated inside the wait because the popup can open only once the plans have
        // loaded; before that a tap shows a toast instead.
        Cloud.idleUntil { recharge.findViewById<View>(control).performClick(); popup()?.isShowing == true }
        val chooser = popup()!!.contentView
        chooser.findViewById<View>(R.id.txt_price_month).performClick()
        chooser.findViewById<View>(R.id.btn_buy_now).performClick()
        // By now the latest popup is the payment method picker shown after buy now, a different
        // window from the plan chooser that is returned.
        popup()!!.contentView.findViewById<View>(payWith).performClick()
        return chooser
    }

    /** the text of the next toast that [block] brings */
    private fun toastOf(block: () -> Unit): String {
        // Without the reset, a toast left from an earlier step would satisfy the wait at once.
        ShadowToast.reset()
        block()
        Cloud.idleUntil { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** WeChat isn't installed here, so RechargeActivity can't hand its callback to WXPayEntryActivity and send the PayReq:
     *  the test does the first, then answers [code] as WeChat does, with an Intent that the SDK's handleIntent reads */
    private fun weChatAnswers(recharge: RechargeActivity, payId: String, code: Int) {
        WXPayEntryActivity.setWxPayCallback(RechargeActivity.MyWXPayCallback(recharge, payId))
        val answer = Bundle()
        PayResp().apply { errCode = code }.toBundle(answer)
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // Clearing earlier records makes the next started activity the one that send starts.
        shadowOf(app).clearNextStartedActivities()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = answer
        })
        // Building the entry activity with that intent lets it read the answer and call the
        // callback set above.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    @Test
    fun quotasPlansLinksAndAWeChatOrderThatWeChatCannotPayHere() {
        val recharge = open()
        val text = { id: Int -> recharge.findViewById<TextView>(id).text.toString() }
        assertEquals(String.format(recharge.getString(R.string.txt_phone_remind_times), "7"), text(R.id.txt_phone_remind_times))
        assertEquals(recharge.getString(R.string.txt_service_prepare_disable), text(R.id.txt_email_remind_times))

        val plans = Cloud.answer { HttpManage.httpManage.getPayPlayListInfo(app, it) }.getJSONArray("data")
        // Takes the third plan with playType 1, the one the chooser shows behind its month button,
        // as the id check below confirms.
        val month = (0 until plans.length()).map { plans.getJSONObject(it) }.filter { it.getInt("playType") == 1 }[2]
        val toast = toastOf { buy(recharge, R.id.txt_sms_remind_control, R.id.txt_wechat_pay).let { chooser ->
            val plan = chooser.findViewById<RadioButton>(R.id.rdo_order_month)
            assertEquals(month.getInt("id"), (plan.tag as PayPlay).id)
            assertEquals(String.format(recharge.getString(R.string.recharge_sms_remind_times), month.getString("specification")), plan.text.toString())
            // The price text shows the old price over the current one, each printed as a Double:
            // 30 and 25 would read ￥30.0 and ￥25.0.
            assertEquals("￥${month.getDouble("priceOld")}\n￥${month.getDouble("price")}",
                    chooser.findViewById<TextView>(R.id.txt_price_month).text.toString())
        } }
        // The order is still created before payment is reported unsupported.
        assertEquals(recharge.getString(R.string.tips_pay_err_unsupport), toast)
        val order = Bills.newestOrder()
        // A WeChat payment for the SMS service gives paymentType 1 and paymentContent 1. Alipay
        // for the phone service below gives 2 and 2, and UnionPay gives paymentType 3, so
        // paymentType follows the payment method.
        assertEquals(listOf(1, 1, 1), listOf("paymentType", "paymentContent", "status").map { order.getInt(it) })
        assertEquals(month.getString("price"), order.getString("payment"))

        for ((row, page) in listOf(R.id.txt_phone_service_description to "Phone_remind",
                R.id.txt_sms_service_description to "SMS_remind", R.id.txt_email_service_description to "Email_remind")) {
            recharge.findViewById<View>(row).performClick()
            // Each description row opens a web screen whose WEBVIEW_URL extra is just the page
            // name.
            assertEquals(page, shadowOf(recharge).nextStartedActivity.getStringExtra("WEBVIEW_URL"))
        }
        recharge.findViewById<View>(R.id.title_tv_Right).performClick()
        assertEquals(OrderListActivity::class.java.name, shadowOf(recharge).nextStartedActivity.component!!.className)
    }

    @Test
    fun alipayAnswersUnpaidAndUnionPayStopsAtTheOrder() {
        val recharge = open()
        // the real SDK, under Robolectric's clock, takes the pay for a repeat within 3 s and answers 5000 at once
        assertEquals(recharge.getString(R.string.tips_pay_err_repeat_pay), toastOf { buy(recharge, R.id.txt_phone_remind_control, R.id.txt_alipay) })
        val alipay = Bills.newestOrder()
        assertEquals(listOf(2, 2, 1), listOf("paymentType", "paymentContent", "status").map { alipay.getInt(it) })

        ShadowToast.reset()
        buy(recharge, R.id.txt_email_remind_control, R.id.txt_union_pay)
        // UnionPay is awaited through the order rather than a toast, since it stops once the order
        // exists: no toast and no started activity.
        Cloud.idleUntil { Bills.newestOrder().getInt("paymentType") == 3 }
        assertEquals(1, Bills.newestOrder().getInt("status"))
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(recharge).nextStartedActivity)
    }

    @Test
    fun weChatAnswersComeBackThroughTheEntryActivity() {
        val recharge = open()
        toastOf { buy(recharge, R.id.txt_email_remind_control, R.id.txt_wechat_pay) }
        val order = Bills.newestOrder()
        val payId = order.getString("payId")

        // A failure and a cancel each give their own toast. After both, the stored order's status
        // reads 10.
        assertEquals(recharge.getString(R.string.tips_pay_err_fail), toastOf { weChatAnswers(recharge, payId, BaseResp.ErrCode.ERR_COMM) })
        assertEquals(recharge.getString(R.string.tips_pay_err_cancel),
                toastOf { weChatAnswers(recharge, payId, BaseResp.ErrCode.ERR_USER_CANCEL) })
        assertEquals(10, Bills.order(payId).getInt("status"))

        // WeChat says paid and the order's status, answered in test code, says paid too
        Bills.paid(order) {
            weChatAnswers(recharge, payId, BaseResp.ErrCode.ERR_OK)
            // Success finishes the recharge screen and starts RechargeSucceedActivity, whose
            // message shows the order's payment.
            Cloud.idleUntil { recharge.isFinishing }
        }
        val done = shadowOf(recharge).nextStartedActivity
        assertEquals(RechargeSucceedActivity::class.java.name, done.component!!.className)
        val succeed = Robolectric.buildActivity(RechargeSucceedActivity::class.java, done).setup().get()
        assertEquals(String.format(succeed.getString(R.string.txt_pay_succeed), order.getString("payment")),
                succeed.findViewById<TextView>(R.id.txt_recharge_succeed).text.toString())
    }

    @Test
    fun withoutThePlansNoPlanIsOffered() {
        Cloud.signIn()
        val cloud = HttpManage.host
        // Port 1 on loopback makes the plan request fail, and the finally block puts the real host
        // back.
        HttpManage.host = "http://127.0.0.1:1"
        try {
            val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
            Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == recharge.getString(R.string.tips_get_pay_play_list) }
            // With no plans, a tap on a service repeats the same toast and no popup opens.
            assertEquals(recharge.getString(R.string.tips_get_pay_play_list),
                    toastOf { recharge.findViewById<View>(R.id.txt_phone_remind_control).performClick() })
            assertFalse(popup()?.isShowing == true)
        } finally {
            HttpManage.host = cloud
        }
    }
}
