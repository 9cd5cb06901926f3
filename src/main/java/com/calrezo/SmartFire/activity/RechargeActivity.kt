/*
 * Shows the phone, SMS and email reminder services with their remaining counts, and runs the
 * purchase flow for them. On creation it requests the plan list from the server and sorts each
 * plan into one of three lists by playType. Tapping a control opens a plan chooser built from the
 * first three entries of the matching list, then a payment-method chooser, then creates a server
 * order. Popup views carry the state between these steps as view tags, which onClick reads back.
 * The order reply starts either an Alipay PayTask on a worker thread or a WeChat PayReq whose
 * answer comes through WXPayCallback; both reach onPayResult on the main thread, which turns the
 * outcome into one flag and posts the matching Runnable on mHandler.
 */
package com.calrezo.SmartFire.activity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.callback.WXPayCallback
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.PayPlay
import com.calrezo.SmartFire.model.PayResult
import com.calrezo.SmartFire.utils.Toasty
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.widget.popwindow.CommonPopupWindow
import com.calrezo.SmartFire.wxapi.WXPayEntryActivity
import com.jaeger.library.StatusBarUtil
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import org.apache.http.Header
import org.json.JSONObject

/**
 * The activity is the click and touch listener for its own views and for the views inside both
 * popups, so onClick tells them apart only by view id.
 */
class RechargeActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {
    /**
     * The view lookups are lazy, so they resolve on first access; the first access is in onCreate,
     * after setContentLayout has attached the layout.
     */
    private val containerServicePhone: View by lazy { findViewById<View>(R.id.container_service_phone) }
    private val bgIconPhone: View by lazy { findViewById<View>(R.id.bg_icon_phone) }
    private val imgIconPhone: ImageView by lazy { findViewById<ImageView>(R.id.img_icon_phone) }
    private val txtPhoneRemindTimes: TextView by lazy { findViewById<TextView>(R.id.txt_phone_remind_times) }
    private val txtPhoneServiceDescription: TextView by lazy { findViewById<TextView>(R.id.txt_phone_service_description) }
    private val txtPhoneRemindControl: TextView by lazy { findViewById<TextView>(R.id.txt_phone_remind_control) }

    private val containerServiceSms: View by lazy { findViewById<View>(R.id.container_service_sms) }
    private val bgIconSms: View by lazy { findViewById<View>(R.id.bg_icon_sms) }
    private val imgIconSms: ImageView by lazy { findViewById<ImageView>(R.id.img_icon_sms) }
    private val txtSmsRemindTimes: TextView by lazy { findViewById<TextView>(R.id.txt_sms_remind_times) }
    private val txtSmsServiceDescription: TextView by lazy { findViewById<TextView>(R.id.txt_sms_service_description) }
    private val txtSmsRemindControl: TextView by lazy { findViewById<TextView>(R.id.txt_sms_remind_control) }

    private val containerServiceEmail: View by lazy { findViewById<View>(R.id.container_service_email) }
    private val bgIconEmail: View by lazy { findViewById<View>(R.id.bg_icon_email) }
    private val imgIconEmail: ImageView by lazy { findViewById<ImageView>(R.id.img_icon_email) }
    private val txtEmailRemindTimes: TextView by lazy { findViewById<TextView>(R.id.txt_email_remind_times) }
    private val txtEmailServiceDescription: TextView by lazy { findViewById<TextView>(R.id.txt_email_service_description) }
    private val txtEmailRemindControl: TextView by lazy { findViewById<TextView>(R.id.txt_email_remind_control) }

    private val txtRight: TextView by lazy { findViewById<TextView>(R.id.title_tv_Right) }

    /**微信支付接口与参数*/
    private val api: IWXAPI by lazy {
        // The API object is created on first use, which is either the support check or the send in
        // WeChatPay.
        WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
    }

    /**短信提醒服务*/
    private var smsPayPlays = ArrayList<PayPlay>()
    /**邮件提醒服务*/
    private var eMailPayPlays = ArrayList<PayPlay>()
    /**电话提醒服务*/
    private var phonePayPlays = ArrayList<PayPlay>()

    /**
     * Created while the activity is being constructed, this handler binds to that thread's looper,
     * so the result Runnables posted from onPayResult run on the UI thread.
     */
    private val mHandler = object : Handler() {}

    /**
     * The title, underlines, listeners and plan request are set up once per activity instance; the
     * service counts are drawn in onResume instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_recharge)
        val strTitle = getString(R.string.setting_txt_recharge)
        setTitle(strTitle)

        val phonePaint = this.txtPhoneServiceDescription.paint
        // Assigning flags replaces every existing paint flag with the underline flag, so the
        // description text is drawn underlined.
        phonePaint.flags = Paint.UNDERLINE_TEXT_FLAG

        val smsPaint = this.txtSmsServiceDescription.paint
        smsPaint.flags = Paint.UNDERLINE_TEXT_FLAG

        val ePaint = this.txtEmailServiceDescription.paint
        ePaint.flags = Paint.UNDERLINE_TEXT_FLAG


        this.txtRight.visibility = View.VISIBLE
        this.txtRight.setText(R.string.txt_order_check)

        // Every tappable text view shares this activity's onClick and onTouch, so a new view needs
        // a case in onClick to do anything.
        this.txtPhoneRemindControl.setOnClickListener(this)
        this.txtPhoneServiceDescription.setOnClickListener(this)
        this.txtSmsRemindControl.setOnClickListener(this)
        this.txtSmsServiceDescription.setOnClickListener(this)
        this.txtEmailRemindControl.setOnClickListener(this)
        this.txtEmailServiceDescription.setOnClickListener(this)
        this.txtRight.setOnClickListener(this)


        this.txtPhoneServiceDescription.setOnTouchListener(this)
        this.txtPhoneRemindControl.setOnTouchListener(this)
        this.txtSmsServiceDescription.setOnTouchListener(this)
        this.txtSmsRemindControl.setOnTouchListener(this)
        this.txtEmailServiceDescription.setOnTouchListener(this)
        this.txtEmailRemindControl.setOnTouchListener(this)
        this.txtRight.setOnTouchListener(this)

        // The reply arrives asynchronously and fills the three plan lists. Until it does,
        // showPopRechargeChoose finds fewer than three plans and shows an error toast instead of
        // the chooser.
        HttpManage.getHttpManage().getPayPlayListInfo(this@RechargeActivity, GetPayPlayListCallback(this))

    }

    /**
     * Holds the activity weakly so a pending request does not keep a finished activity alive. Once
     * the activity has been collected, get()!! throws inside onSuccess, and the catch there logs
     * it.
     */
    class GetPayPlayListCallback(rechargeActivity: RechargeActivity) : HttpManage.ResultCallback<String>() {
        val rechargeActivity = WeakReference(rechargeActivity)
        /**
         * A transport failure only logs the error code, when there is one, and shows the
         * list-failure toast; the plan lists stay as they were.
         */
        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            if (null != error) {
                MyApplication.getLogger().e("errCode:" + error.code)
            }
            val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_get_pay_play_list))!!
            toast.show()

        }

        /**
         * Each element of "data" becomes a PayPlay and is appended to the list chosen by its
         * playType. Items are only ever appended, so the lists keep the server's order, and that
         * order decides which plan shows as year, quarter and month.
         */
        override fun onSuccess(code: Int, response: String) {
            MyApplication.getLogger().d("code:$code\tresponse:$response")
            try {
                val rsp = JSONObject(response)
                val tmpCode = rsp.optInt("code", 0)
                // A code other than 200, including a missing code that optInt turns into 0, shows
                // the toast but does not stop the parsing below.
                if (tmpCode != 200) {
                    val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_get_pay_play_list))!!
                    toast.show()
                }
                val tmpJArray = rsp.optJSONArray("data")
                // When "data" is absent the toast is shown, and the length() call after it then
                // throws; the catch at the end logs that exception.
                if (null == tmpJArray) {
                    val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_get_pay_play_list))!!
                    toast.show()
                }
                val size = tmpJArray.length()
                var jsonItem: JSONObject
                for (i in 0 until size) {
                    jsonItem = tmpJArray.getJSONObject(i)
                    val item = PayPlay()
                    var tmpValue = jsonItem.optInt("id", 0)
                    item.id = tmpValue
                    var tmpStr = jsonItem.optString("commodityName", "")
                    item.commodityName = tmpStr
                    tmpStr = jsonItem.optString("commodityCode", "")
                    item.commodityCode = tmpStr
                    tmpStr = jsonItem.optString("specification", "")
                    item.specification = tmpStr
                    tmpStr = jsonItem.optString("price", "")
                    // Both prices arrive as strings and are turned into doubles by the shared
                    // helper, so the popup later prints them as Double values.
                    item.price = UsefullUtils.stringToDouble(tmpStr)
                    tmpValue = jsonItem.optInt("playType", 0)
                    item.playType = tmpValue
                    tmpStr = jsonItem.optString("priceOld", "")
                    item.priceOld = UsefullUtils.stringToDouble(tmpStr)
                    // playType 1 goes to SMS, 2 to phone and 3 to email; any other value is parsed
                    // and then dropped.
                    when (item.playType) {
                        1 ->
                            //短信提醒
                            rechargeActivity.get()!!.smsPayPlays.add(item)
                        2 ->
                            //电话提醒
                            rechargeActivity.get()!!.phonePayPlays.add(item)
                        3 ->
                            // 邮件提醒
                            rechargeActivity.get()!!.eMailPayPlays.add(item)
                    }

                }
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }

        }

    }

    /**
     * Tints the status bar with the main background colour at alpha 50.
     */
    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    /**
     * Runs on every resume, so counts changed elsewhere, for example after a recharge, are redrawn
     * when the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        var strRemindService = getString(R.string.txt_phone_remind_times)
        // Counts are read from the application object rather than from the plan list.
        var numTimes = MyApplication.getMyApplication().pushPhoneNumber
        this.showRemindServiceStatus(this.containerServicePhone, this.bgIconPhone, this.imgIconPhone,
                this.txtPhoneRemindTimes, this.txtPhoneRemindControl, R.drawable.icon_phone_disable,
                R.drawable.icon_phone_enable, strRemindService, numTimes
        )

        strRemindService = getString(R.string.txt_sms_remind_times)
        numTimes = MyApplication.getMyApplication().pushSmsNumber
        this.showRemindServiceStatus(this.containerServiceSms, this.bgIconSms, this.imgIconSms,
                this.txtSmsRemindTimes, this.txtSmsRemindControl, R.drawable.icon_sms_disable,
                R.drawable.icon_sms_enable, strRemindService, numTimes
        )
        strRemindService = getString(R.string.txt_email_remind_times)
        numTimes = MyApplication.getMyApplication().pushMailboxNumber
        this.showRemindServiceStatus(this.containerServiceEmail, this.bgIconEmail, this.imgIconEmail,
                this.txtEmailRemindTimes, this.txtEmailRemindControl, R.drawable.icon_email_disable,
                R.drawable.icon_email_enable, strRemindService, numTimes
        )
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

    }


    /**
     * Switches one service card between two looks by its count: zero uses the disabled backgrounds
     * and icon with the prepare texts, and any other value uses the enabled look with the recharge
     * text.
     */
    private fun showRemindServiceStatus(bgContainer: View, bgIconContainer: View, imgIcon: ImageView,
                                        txtRemindServiceStatus: TextView, txtRemindServiceControl: TextView,
                                        disableIcon: Int, enableIcon: Int, enableString: String,
                                        times: Int) {

        if (0 == times) {
            bgContainer.setBackgroundResource(R.drawable.bg_service_disable)
            bgIconContainer.setBackgroundResource(R.drawable.bg_icon_service_disable)
            imgIcon.setImageResource(disableIcon)
            txtRemindServiceStatus.setText(R.string.txt_service_prepare_disable)
            txtRemindServiceControl.setText(R.string.txt_service_prepare)
        } else {
            bgContainer.setBackgroundResource(R.drawable.bg_service_enable)
            bgIconContainer.setBackgroundResource(R.drawable.bg_icon_service_enable)
            imgIcon.setImageResource(enableIcon)

            // The count is passed as a string into the resource template, so the template must
            // hold a string placeholder; with times 5 the "%s" receives "5".
            val remindStatus = String.format(enableString, "" + times)
            txtRemindServiceStatus.text = remindStatus
            txtRemindServiceControl.setText(R.string.txt_service_recharge)
        }

    }

    /**
     * Views in this activity's layout and views inside both popups are routed here by id, and
     * popup views bring their state along as tags.
     */
    override fun onClick(v: View?) {
        if (null == v) {
            return
        }
        var btnId = v.id
        when (btnId) {
            R.id.txt_phone_service_description -> {
                var bundle = Bundle()
                // Each description link opens AddDeviceActivity with a different WEBVIEW_URL
                // keyword.
                bundle.putString("WEBVIEW_URL", "Phone_remind")
                openActivity(AddDeviceActivity::class.java, bundle)
            }
            R.id.txt_phone_remind_control ->
                this.showPopRechargeChoose(2)
            R.id.txt_sms_service_description -> {
               var  bundle = Bundle()
                bundle.putString("WEBVIEW_URL", "SMS_remind")
                openActivity(AddDeviceActivity::class.java, bundle)

            }
            R.id.txt_sms_remind_control ->
                this.showPopRechargeChoose(1)
            R.id.txt_email_service_description -> {
                var bundle = Bundle()
                bundle.putString("WEBVIEW_URL", "Email_remind")
                openActivity(AddDeviceActivity::class.java, bundle)

            }
            R.id.txt_email_remind_control ->
                this.showPopRechargeChoose(3)
            R.id.img_cancel -> {
                // The cancel image stores its own popup as its tag. Without that tag the tap does
                // nothing.
                if (null == v.tag || v.tag !is PopupWindow) {
                    return
                }
                val popupWindow = v.tag as PopupWindow
                popupWindow.dismiss()
            }
            R.id.title_tv_Right ->
                openActivity(OrderListActivity::class.java)
            R.id.btn_buy_now -> {
                try {
                    // Reads three tags set in showPopRechargeChoose: the popup under the layout
                    // id, the plan type as the plain tag, and the RadioGroup under the group id. A
                    // missing or wrong tag throws, and the catch only logs it.
                    val popupWindow = v.getTag(R.layout.pop_recharge_chooser) as PopupWindow
                    popupWindow.dismiss()
                    val paymentContent = v.getTag() as Int
                    val rpgOrder = v.getTag(R.id.rgp_orders) as RadioGroup
                    // When no button is checked, checkedRadioButtonId is -1 and the lookup finds
                    // nothing. The tag access then throws, so no payment chooser opens.
                    val rdoChecked = rpgOrder.findViewById<RadioButton>(rpgOrder.checkedRadioButtonId)
                    if (null == rdoChecked.tag) {
                        return
                    }
                    val payPlay = rdoChecked.tag as PayPlay
                    // The chosen plan's price becomes a Float and, from here on, is the amount
                    // charged.
                    this.showPopupChooseFunPay(paymentContent, payPlay.price.toFloat())
                } catch (e: Exception) {
                    MyApplication.getLogger().e(e)
                }
            }
            R.id.txt_wechat_pay -> {
                try {
                    val popupWindow = v.tag as PopupWindow
                    popupWindow.dismiss()
                    val paymentContent = v.getTag(R.id.paymentContent) as Int
                    val payment = v.getTag(R.id.payment) as Float
                    // The progress HUD is shown before the order request and is hidden by the
                    // request's callbacks. The first argument is the payment type: 1 here for
                    // WeChat, 2 for Alipay and 3 for the union option.
                    showHUDProgress()
                    createPayOrder(1, payment, paymentContent)
                } catch (e: Exception) {
                    MyApplication.getLogger().e(e)
                }
            }
            R.id.txt_alipay -> {
                try {
                    val popupWindow = v.tag as PopupWindow
                    popupWindow.dismiss()
                    val paymentContent = v.getTag(R.id.paymentContent) as Int
                    val payment = v.getTag(R.id.payment) as Float
                    showHUDProgress()
                    createPayOrder(2, payment, paymentContent)
                } catch (e: Exception) {
                    MyApplication.getLogger().e(e)
                }
            }
            R.id.txt_union_pay -> {
                try {
                    val popupWindow = v.tag as PopupWindow
                    popupWindow.dismiss()
                    val paymentContent = v.getTag(R.id.paymentContent) as Int
                    val payment = v.getTag(R.id.payment) as Float
                    showHUDProgress()
                    createPayOrder(3, payment, paymentContent)
                } catch (e: Exception) {
                    MyApplication.getLogger().e(e)
                }
            }
            else -> {

            }

        }
    }

    /**
     * Dims a view to half opacity while it is pressed and restores it on release or cancel. It
     * returns false so the event still reaches the click listener.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (null == v || null == event) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN ->
                v.alpha = 0.5f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.alpha = 1.0f
            }
        }
        return false
    }

    /**
     * Builds and shows the plan chooser for one plan type. Entries 0, 1 and 2 of the matching list
     * fill the year, quarter and month rows, and each radio button stores its PayPlay as a tag for
     * the buy button.
     */
    private fun showPopRechargeChoose(msgType: Int) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_recharge_chooser, null)
        val imgCancel = contentView.findViewById<View>(R.id.img_cancel) as ImageView
        val rpgOrders = contentView.findViewById<View>(R.id.rgp_orders) as RadioGroup
        val rdoOrderYear = contentView.findViewById<View>(R.id.rdo_order_year) as RadioButton
        val rdoOrderQuarter = contentView.findViewById<View>(R.id.rdo_order_quarter) as RadioButton
        val rdoOrderMonth = contentView.findViewById<View>(R.id.rdo_order_month) as RadioButton

        val txtPriceYear = contentView.findViewById<View>(R.id.txt_price_year) as TextView
        val txtPriceQuarter = contentView.findViewById<View>(R.id.txt_price_quarter) as TextView
        val txtPriceMonth = contentView.findViewById<View>(R.id.txt_price_month) as TextView
        val btnBuyNow = contentView.findViewById<View>(R.id.btn_buy_now) as Button

        val popupWindow = CommonPopupWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .create()
        var tips: Toast
        when (msgType) {
          1  -> {
                // Needs at least three plans, because indexes 0 to 2 are read below. With fewer,
                // the popup is dismissed before it is ever shown and only the error toast appears.
                if (smsPayPlays.size < 3) {
                    tips = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_get_pay_play_list))!!
                    tips.show()
                    popupWindow.dismiss()
                    return
                }

                var template = MyApplication.getMyApplication().getString(R.string.recharge_sms_remind_times)
                // The specification text of each plan fills the resource template for that service
                // type.
                val smsYearString = String.format(template, smsPayPlays[0].specification)
                val smsQuarterString = String.format(template, smsPayPlays[1].specification)
                val smsMonthString = String.format(template, smsPayPlays[2].specification)
                rdoOrderYear.text = smsYearString
                rdoOrderYear.tag = smsPayPlays[0]
                rdoOrderQuarter.text = smsQuarterString
                rdoOrderQuarter.tag = smsPayPlays[1]
                rdoOrderMonth.text = smsMonthString
                rdoOrderMonth.tag = smsPayPlays[2]

                // priceOld and price are Doubles, so the joined strings read like "￥30.0" and
                // "￥25.0".
                val yearPriceString = getPriceSpannableString("￥" + smsPayPlays[0].priceOld, "￥" + smsPayPlays[0].price)
                txtPriceYear.text = yearPriceString

                val quarterPriceString = getPriceSpannableString("￥" + smsPayPlays[1].priceOld, "￥" + smsPayPlays[1].price)
                txtPriceQuarter.text = quarterPriceString

                val monthPriceString = getPriceSpannableString("￥" + smsPayPlays[2].priceOld, "￥" + smsPayPlays[2].price)
                txtPriceMonth.text = monthPriceString

            }
            2  ->  {
                if (phonePayPlays.size < 3) {
                    tips = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_get_pay_play_list))!!
                    tips.show()
                    popupWindow.dismiss()
                    return
                }

                var template = MyApplication.getMyApplication().getString(R.string.recharge_voice_remind_times)
                val yearString = String.format(template, phonePayPlays[0].specification)
                val quarterString = String.format(template, phonePayPlays[1].specification)
                val monthString = String.format(template, phonePayPlays[2].specification)
                rdoOrderYear.text = yearString
                rdoOrderYear.tag = phonePayPlays[0]
                rdoOrderQuarter.text = quarterString
                rdoOrderQuarter.tag = phonePayPlays[1]
                rdoOrderMonth.text = monthString
                rdoOrderMonth.tag = phonePayPlays[2]

                val yearPriceString = getPriceSpannableString("￥" + phonePayPlays[0].priceOld, "￥" + phonePayPlays[0].price)
                txtPriceYear.text = yearPriceString

                val quarterPriceString = getPriceSpannableString("￥" + phonePayPlays[1].priceOld, "￥" + phonePayPlays[1].price)
                txtPriceQuarter.text = quarterPriceString

                val monthPriceString = getPriceSpannableString("￥" + phonePayPlays[2].priceOld, "￥" + phonePayPlays[2].price)
                txtPriceMonth.text = monthPriceString

            }
            3 ->  {

                if (eMailPayPlays.size < 3) {
                    tips = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_get_pay_play_list))!!
                    tips.show()
                    popupWindow.dismiss()
                    return
                }

                var template = MyApplication.getMyApplication().getString(R.string.recharge_mail_remind_times)
                val yearString = String.format(template, eMailPayPlays[0].specification)
                val quarterString = String.format(template, eMailPayPlays[1].specification)
                val monthString = String.format(template, eMailPayPlays[2].specification)
                rdoOrderYear.text = yearString
                rdoOrderYear.tag = eMailPayPlays[0]
                rdoOrderQuarter.text = quarterString
                rdoOrderQuarter.tag = eMailPayPlays[1]
                rdoOrderMonth.text = monthString
                rdoOrderMonth.tag = eMailPayPlays[2]

                var yearPriceString = getPriceSpannableString("￥" + eMailPayPlays[0].priceOld, "￥" + eMailPayPlays[0].price)
                txtPriceYear.text = yearPriceString

                val quarterPriceString = getPriceSpannableString("￥" + eMailPayPlays[1].priceOld, "￥" + eMailPayPlays[1].price)
                txtPriceQuarter.text = quarterPriceString

                val monthPriceString = getPriceSpannableString("￥" + eMailPayPlays[2].priceOld, "￥" + eMailPayPlays[2].price)
                txtPriceMonth.text = monthPriceString

             }
        }

        // 点击价格即选中对应的套餐
        txtPriceYear.setOnClickListener { rdoOrderYear.isChecked = true }

        txtPriceQuarter.setOnClickListener { rdoOrderQuarter.isChecked = true }

        txtPriceMonth.setOnClickListener { rdoOrderMonth.isChecked = true }

        // The tags are the only link between this popup and onClick: the cancel image carries the
        // popup, and the buy button carries the plan type, the RadioGroup and the popup under
        // separate keys.
        imgCancel.tag = popupWindow
        btnBuyNow.tag = msgType
        btnBuyNow.setTag(R.id.rgp_orders, rpgOrders)
        btnBuyNow.setTag(R.layout.pop_recharge_chooser, popupWindow)
        imgCancel.setOnClickListener(this)
        btnBuyNow.setOnClickListener(this)

        imgCancel.setOnTouchListener(this)

        // The chooser is anchored to the bottom of the activity's content layout.
        popupWindow.showAtLocation(this.contentLayout, Gravity.BOTTOM, 0, 0)
    }

    /**显示选择支付方式*/
    private fun showPopupChooseFunPay(paymentContent: Int, payment: Float) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_pay_fun_choose, null)
        val txtAliPay = contentView.findViewById<View>(R.id.txt_alipay) as TextView
        val txtWeChatPay = contentView.findViewById<View>(R.id.txt_wechat_pay) as TextView
        val txtUnionPay = contentView.findViewById<View>(R.id.txt_union_pay) as TextView

        val popupWindow = CommonPopupWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .create()


        // The keyed tags use R.id.paymentContent and R.id.payment, matching what the pay cases in
        // onClick read.
        txtAliPay.tag = popupWindow
        txtAliPay.setTag(R.id.paymentContent, paymentContent)
        txtAliPay.setTag(R.id.payment, payment)
        txtWeChatPay.tag = popupWindow
        txtWeChatPay.setTag(R.id.paymentContent, paymentContent)
        txtWeChatPay.setTag(R.id.payment, payment)
        txtUnionPay.tag = popupWindow
        txtUnionPay.setTag(R.id.paymentContent, paymentContent)
        txtUnionPay.setTag(R.id.payment, payment)



        txtAliPay.setOnClickListener(this)
        txtWeChatPay.setOnClickListener(this)
        txtUnionPay.setOnClickListener(this)
        popupWindow.showAtLocation(this.contentLayout, Gravity.BOTTOM, 0, 0)
    }

    /**创建支付订单*/
    private fun createPayOrder(paymentType: Int, payment: Float, paymentContent: Int) {
        var productDescription = ""
        // Any plan type other than 1, 2 or 3 leaves the description as an empty string.
        when (paymentContent) {
           1 ->
                productDescription = String.format(getString(R.string.txt_sms_remind_recharge), "" + payment)
            2 ->
                productDescription = String.format(getString(R.string.txt_phone_remind_recharge), "" + payment)
            3 ->
                productDescription = String.format(getString(R.string.txt_mail_remind_recharge), "" + payment)
        }


        // The helper may return null, and in that case an empty string is sent as spbillCreateIp.
        val ipAddress: String? = UsefullUtils.getIPAddress(this)
        MyApplication.getLogger().d("spbillCreateIp:$ipAddress")
        var spbillCreateIp = ipAddress
        if (null == spbillCreateIp) {
            spbillCreateIp = ""
        }
        HttpManage.getHttpManage().createPayOrder(MyApplication.getMyApplication(), paymentType, paymentContent,
                payment, spbillCreateIp, productDescription, object : HttpManage.ResultCallback<String>() {

            override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                dismissHUMProgress()

                var strTemp = getString(R.string.tips_create_pay_order_fail)
                val toast = Toasty.error(MyApplication.getMyApplication(), strTemp)!!
                toast.show()
                if (null != error) {
                    MyApplication.getLogger().e("errCode:" + error.code)
                }
            }

            // The HUD is hidden first. startPay may show it again for Alipay or WeChat while the
            // payment app runs.
            override fun onSuccess(code: Int, response: String) {
                dismissHUMProgress()
                MyApplication.getLogger().d("code:$code\tresponse:$response")
                try {
                    val rspJson = JSONObject(response)
                    // getInt throws when "code" is missing or is not a number, so a malformed
                    // reply ends in the catch below, which logs and shows the same toast.
                    val tmpCode = rspJson.getInt("code")
                    if (tmpCode == 200) {
                        val data = rspJson.getString("data")
                        // The amount is passed multiplied by 100, so 12.5 becomes 1250.0.
                        startPay(data, paymentType, paymentContent, payment * 100)
                    } else {
                        val strTemp = getString(R.string.tips_create_pay_order_fail)
                        val tips = Toasty.error(MyApplication.getMyApplication(), strTemp)!!
                        tips.show()

                        MyApplication.getLogger().d("create order fail code:$tmpCode")
                    }
                } catch (e: Exception) {
                    MyApplication.getLogger().e(e)
                    val strTemp = getString(R.string.tips_create_pay_order_fail)
                    val toast = Toasty.error(MyApplication.getMyApplication(), strTemp)!!
                    toast.show()

                }

            }
        })
    }

    /**
     * Receives the WeChat result code through WXPayEntryActivity and forwards it to onPayResult as
     * payment type 1. The forward is posted on the main looper, so the UI work happens on the main
     * thread even if onResp is called from another thread.
     */
    class MyWXPayCallback(rechargeActivity: RechargeActivity, val payId: String) : WXPayCallback {
        val rechargeActivity = WeakReference(rechargeActivity)
        override fun onResp(code: Int) {
            val task = Handler(Looper.getMainLooper())
            task.post {
                try {
                    // If the activity has been collected, get()!! throws and the catch logs it, so
                    // no result is shown.
                    rechargeActivity.get()!!.onPayResult(payId, 1, code)
                } catch (e: Exception) {
                    MyApplication.getLogger().e(e)
                }
            }
        }
    }

    /**支付返回
     * @param wePayResult 支付结果
     * 支付结果，成功：0(但不表示真正支付成功)，取消支付：-2，失败：-1*/
    private fun onPayResult(payId: String, paymentType: Int, wePayResult: Any?) {
        // First hides the HUD. It then maps the raw SDK result to one PAY_RESULT flag and posts
        // the Runnable for that flag. The value stays PAY_RESULT_OTHER when nothing matches or
        // when the cast fails.
        dismissHUMProgress()
        //客户端确定是否支付成功
        var payResultFlag = PAY_RESULT_OTHER
        try {
            when (paymentType) {
                1 -> {
                    // Type 1 expects an Int code. ERR_USER_CANCEL becomes cancel, ERR_OK becomes
                    // success, and any other code keeps PAY_RESULT_OTHER.
                    val payResultCode = wePayResult as Int
                    when (payResultCode) {
                        BaseResp.ErrCode.ERR_USER_CANCEL ->
                            //用户主动取消
                            payResultFlag = PAY_RESULT_CANCEL
                        BaseResp.ErrCode.ERR_OK ->
                            // 可能成功
                            payResultFlag = PAY_RESULT_SUCCESS
                    }
                }
                2 -> {
                    // Type 2 expects a PayResult. Its status string is compared against fixed
                    // values: "9000", "8000" and "6004" map to success, "6001" to cancel, "6002"
                    // to unknown, "5000" to repeat payment, and anything else to other.
                    val payResult = wePayResult as PayResult
                    val resultInfo = payResult.getResult()
                    //支付结果
                    val resultStatus = payResult.getResultStatus()
                    if (TextUtils.equals(resultStatus, "9000")
                            ||TextUtils.equals(resultStatus, "8000")
                            ||TextUtils.equals(resultStatus, "6004"))
                    {
                        payResultFlag = PAY_RESULT_SUCCESS
                    }else if (TextUtils.equals(resultStatus, "6001")) {
                        payResultFlag = PAY_RESULT_CANCEL
                    }else if (TextUtils.equals(resultStatus, "6002")) {
                        payResultFlag = PAY_RESULT_UN_KNOW
                    }else if (TextUtils.equals(resultStatus, "5000")) {
                        payResultFlag = PAY_RESULT_REPEAT_PAY
                    }else {
                        payResultFlag = PAY_RESULT_OTHER
                    }
                }
            }
        } catch (e: Exception) {
            MyApplication.getLogger().e(e)
        }

        // Success posts a status query built with the activity and payId. Cancel posts a rollback
        // for payId. Each remaining flag posts a Runnable that only shows a toast.
        when (payResultFlag) {
            PAY_RESULT_SUCCESS ->
                mHandler.post(PayOrderStatusQuery(this,payId))
            PAY_RESULT_CANCEL ->
                mHandler.post(PayResultTaskCancel(payId))
            PAY_RESULT_FAIL ->
                mHandler.post(PayResultTaskFail())
            PAY_RESULT_REPEAT_PAY ->
                mHandler.post(PayResultTaskRepeatPay)
            PAY_RESULT_UN_KNOW ->
                mHandler.post(PayResultTaskUnknown)
            -1001 ->
                mHandler.post(PayResultTask1001)
            else ->
                mHandler.post(PayResultTaskOther())
        }
    }

    /**
     * These are instance properties set during construction, before any callback can run, so their
     * place below onPayResult makes no difference. Each flag has a distinct value, which keeps the
     * when branches apart.
     */
    private val PAY_RESULT_OTHER = -1005
    private val PAY_RESULT_REPEAT_PAY = -1004
    private val PAY_RESULT_FAIL = -1002
    private val PAY_RESULT_CANCEL = -1003
    private val PAY_RESULT_UN_KNOW = -1000
    private val PAY_RESULT_SUCCESS = 0

    /**
     * Runs Alipay's payV2 on the worker thread from startPay, because that call blocks until the
     * Alipay flow returns. The raw result is wrapped in PayResult and posted to the main looper
     * for onPayResult as payment type 2.
     */
    class ALiPayRunnable(rechargeActivity: RechargeActivity, val orderInfo:String, val payId: String) :Runnable{
        val rechargeActivity = WeakReference(rechargeActivity)
        override fun run() {
            try {
                // The activity is read from the weak reference here, when the worker thread
                // starts. Any exception from the SDK call is logged and nothing is posted, so
                // onPayResult does not run and the HUD stays up.
                val alipay = PayTask(rechargeActivity.get())
                val result = alipay.payV2(orderInfo, true)
                val payResult = PayResult(result)
                val task = Handler(Looper.getMainLooper())
                task.post(object :Runnable{
                    override fun run() {
                        try {
                            rechargeActivity.get()!!.onPayResult(payId, 2,payResult)

                        }catch (e:Exception){
                            MyApplication.getLogger().e(e)
                        }
                    }

                })


            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

    }

    /**开始支付*/
    private fun startPay(data: String, paymentType: Int, paymentContent: Int, payment: Float) {
        try {
            var payId: String
            var payJObjData = JSONObject(data)
            payId = payJObjData.getString("payId")
            when (paymentType) {
                2 -> {
                    val orderString = payJObjData.getString(("orderString"))
                    //将订单字符串传给线程处理
                    val payRunnable = ALiPayRunnable(this,orderString,payId)
                    val payThread =  Thread(payRunnable)
                    payThread.start()
                    // The HUD comes back on after createPayOrder's callback has hidden it.
                    // onPayResult hides it once the Alipay thread posts back.
                    showHUDProgress()
                }
                //微信
                1 ->
                    if (payJObjData.has("retcode")) {
                        val tips = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_fail))!!
                        tips.show()
                    } else {
                        val payReq = PayReq()
                        // Each PayReq field is copied from its key in the server data. Any missing
                        // key throws and ends in the catch below.
                        payReq.appId = payJObjData.getString("appid")
                        payReq.partnerId = payJObjData.getString("partnerId")
                        payReq.prepayId = payJObjData.getString("prepayId")
                        payReq.nonceStr = payJObjData.getString("nonceStr")
                        payReq.timeStamp = payJObjData.getString("timeStamp")
                        payReq.packageValue = payJObjData.getString("wxPackage")
                        payReq.sign = payJObjData.getString("sign")
                        this.WeChatPay(payReq, payId)
                    }

            }
        } catch (e: Exception) {
            MyApplication.getLogger().e(e)
        }

    }




    /**获取订单号*/
    fun getOutTradeNo(): String {
        val sdf = SimpleDateFormat("MMddHHmmss", Locale.getDefault())
        val timeNum = sdf.format(Date())
        val randomNum = (Random().nextInt(89999) + 10000).toString()
        val orderNum = timeNum + randomNum

        MyApplication.getLogger().e("key:$timeNum\trandom:$randomNum")
        return orderNum.substring(0, 15)
    }

    /**对金额字符串显示格式处理
     * @param originalPrice price
     * @param discountPrice 打几折价格*/
    private fun getPriceSpannableString(originalPrice: String, discountPrice: String): SpannableString {
        val originalPriceStr = originalPrice
        val discountPriceStr = discountPrice
        // An empty original price leaves a single line holding only the discounted price, and no
        // strike or original-colour span is applied.
        val priceStr = if (!TextUtils.isEmpty(originalPriceStr)) {
            originalPriceStr + "\n" + discountPriceStr
        } else {
            discountPriceStr
        }
        val priceSpannableString = SpannableString(priceStr)
        val originalPriceColor = ForegroundColorSpan(MyApplication.getMyApplication().resources.getColor(R.color.txt_color))
        val discountPriceColor = ForegroundColorSpan(MyApplication.getMyApplication().resources.getColor(R.color.txt_price_discount))
        val originalPriceSpan = AbsoluteSizeSpan(MyApplication.getMyApplication().resources.getDimensionPixelSize(R.dimen.font_size_12sp))
        val discountPriceSpan = AbsoluteSizeSpan(MyApplication.getMyApplication().resources.getDimensionPixelSize(R.dimen.font_size_14sp))
        val strike = StrikethroughSpan()

        if (!TextUtils.isEmpty(originalPriceStr)) {
            priceSpannableString.setSpan(originalPriceColor, 0, originalPriceStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            priceSpannableString.setSpan(originalPriceSpan, 0, originalPriceStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            priceSpannableString.setSpan(strike, 0, originalPriceStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The discount range is counted back from the end of the text, so it is correct in both
        // the one-line and the two-line layout.
        priceSpannableString.setSpan(discountPriceColor, priceStr.length - discountPriceStr.length, priceStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        priceSpannableString.setSpan(discountPriceSpan, priceStr.length - discountPriceStr.length, priceStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        return priceSpannableString
    }

    /**微信支付
     * @param payReq req*/
    private fun WeChatPay(payReq: PayReq, payId: String) {
        val isPaySupported = api.wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT
        val payCallback = MyWXPayCallback(this,payId)
        if (isPaySupported) {
            showHUDProgress()
            // The callback is registered before the request is sent, so WXPayEntryActivity already
            // has a receiver when WeChat returns the result.
            WXPayEntryActivity.setWxPayCallback(payCallback)
            api.sendReq(payReq)
        } else {
            val tips = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_unsupport))!!
            tips.show()
        }
    }

    /**
     * Asks the server whether the order with this payId succeeded, then shows a dialog on success
     * or a failure toast. It holds the activity strongly, and every callback hides the HUD first.
     */
    private class PayResultTaskSuccess(private val rechargeActivity:RechargeActivity,private val payId:String):Runnable{
            override fun run() {
            try {
                HttpManage.getHttpManage().checkOrderIfSuccess(rechargeActivity,payId, object : HttpManage.ResultCallback<String>() {
                    // When the check request fails, the dialog uses the pay-success title with the
                    // check-failure message, so the user is not told the payment failed.
                    override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                        rechargeActivity.dismissHUMProgress()
                        val errorMsg = rechargeActivity.getString(R.string.tips_check_pay_result_fail)
                        val dialog = AlertDialog.Builder(rechargeActivity).setTitle(R.string.tips_active_code_pay_success)
                                .setMessage(errorMsg).setPositiveButton(R.string.txt_Confirm, null)
                        dialog.show()
                        if (null != error) {
                            MyApplication.getLogger().e("errCode:" + error.code)
                        }
                    }

                    override fun onSuccess(code: Int, response: String) {
                        rechargeActivity.dismissHUMProgress()
                        MyApplication.getLogger().d("code:$code\tresponse:$response")
                        try {
                            val rspJson = JSONObject(response)
                            val tmpCode = rspJson.getInt("code")
                            // Only code 200 shows the success dialog. Any other code, or a reply
                            // that cannot be parsed, shows the pay-failure toast.
                            if (tmpCode == 200) {
                                val builder = AlertDialog.Builder(rechargeActivity).setTitle(R.string.txt_Tips)
                                        .setMessage(R.string.tips_recharge_listen_service_success).setPositiveButton(com.calrezo.SmartFire.R.string.txt_Confirm, null)
                                val dialog = builder.create()
                                dialog.show()

                            } else {
                                val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_fail))!!
                                toast.show()
                                MyApplication.getLogger().d("pay order fail code:$tmpCode")
                            }
                        } catch (e: Exception) {
                            MyApplication.getLogger().e(e)
                            val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_fail))!!
                            toast.show()
                        }

                    }
                })
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

    }

    /**
     * This Runnable and PayResultTask1001 show the same unknown-result toast.
     */
    private val PayResultTaskUnknown = Runnable {
        val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_unknow))!!
        toast.show()
    }

    private val PayResultTask1001 = Runnable {
        val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_unknow))!!
        toast.show()
    }

    /**
     * This class and PayResultTaskOther show the same pay-failure toast and do no other work.
     */
    private class PayResultTaskFail internal constructor() : Runnable {
        override fun run() {
            val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_fail))!!
            toast.show()
        }
    }

    /**
     * Sends a rollback for the cancelled payId. The cancel toast appears only once the server
     * answers with success; a failed rollback is only logged.
     */
    private class PayResultTaskCancel internal constructor(private val payId: String) : Runnable {
        override fun run() {
            try {
                HttpManage.getHttpManage().rollbackPayResult(MyApplication.getMyApplication(), payId, object : HttpManage.ResultCallback<String>() {
                    override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                        if (null != error) {
                            MyApplication.getLogger().e("errCode:" + error.code)
                        }

                    }

                    override fun onSuccess(code: Int, response: String) {
                        MyApplication.getLogger().d("code:$code\tresponse:$response")
                        val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_cancel))!!
                        toast.show()
                    }
                })
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }
    }

    /**
     * Shows the repeat-payment toast and does no other work.
     */
    private val PayResultTaskRepeatPay = Runnable {
        val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_repeat_pay))!!
        toast.show()
    }

    private class PayResultTaskOther internal constructor() : Runnable {
        override fun run() {
            val toast = Toasty.error(MyApplication.getMyApplication(), MyApplication.getMyApplication().getString(R.string.tips_pay_err_fail))!!
            toast.show()
        }
    }


}
