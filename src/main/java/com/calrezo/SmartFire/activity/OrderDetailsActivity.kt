/*
 * Shows the details of one payment order. onCreate takes an order id and a JSON copy of the order
 * from the launching intent, then getOrderDetails asks the server for the current order status.
 * Both the error and success callbacks post MSG_REFRESH_SHOW_DATA to the handler. The handler
 * parses paymentJson into MyPayOrder and fills the text views. The contact button opens a bottom
 * popup whose items use this activity as their click listener, and each item carries the popup in
 * its tag so onClick can dismiss it.
 */
package com.calrezo.SmartFire.activity

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.MyPayOrder
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.Toasty
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.dialog.MLAlertDialog
import com.calrezo.SmartFire.widget.popwindow.CommonPopupWindow
import com.jaeger.library.StatusBarUtil

import java.util.ArrayList

import org.apache.http.Header
import org.json.JSONObject

//订单详情
class OrderDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Order id passed to getPayOrderStatus; it is filled from the "payId" intent extra before the
     * request is made.
     */
    private var payId = ""
    /**
     * Shared between the HTTP callback and the handler: it holds the intent's copy of the order
     * until a successful response replaces it, and the handler always renders whatever it holds at
     * that moment.
     */
    private var paymentJson = ""
    /**
     * The views are looked up lazily on first use, so they must not be read before
     * setContentLayout in onCreate has inflated the layout containing these ids.
     */
    private val txtPaymentContent: TextView by lazy { findViewById<TextView>(R.id.txt_payment_content) }
    private val txtPaymentPrice: TextView by lazy { findViewById<TextView>(R.id.txt_payment_price) }
    private val txtOrderDetailPaymentResult: TextView by lazy { findViewById<TextView>(R.id.txt_order_detail_payment_result) }
    private val txtOrderDetailPaymentContent: TextView by lazy { findViewById<TextView>(R.id.txt_order_detail_payment_content) }
    private val txtOrderDetailPaymentType: TextView by lazy { findViewById<TextView>(R.id.txt_order_detail_payment_type) }
    private val titleOrderDetailPaymentTime: TextView by lazy { findViewById<TextView>(R.id.title_order_detail_payment_time) }
    private val txtOrderDetailPaymentTime: TextView by lazy { findViewById<TextView>(R.id.txt_order_detail_payment_time) }
    private val txtOrderDetailPaymentId: TextView by lazy { findViewById<TextView>(R.id.txt_order_detail_payment_id) }
    private val txtContactCustomerService: TextView by lazy { findViewById<TextView>(R.id.txt_contact_customer_service) }

    /**
     * Only message code the handler reacts to; any other what value is ignored.
     */
    private val MSG_REFRESH_SHOW_DATA: Int = 10000
    /**
     * This Handler is created with the activity and binds to that thread's looper, so the view
     * updates in handleMessage run there no matter which thread the HTTP callback uses.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_REFRESH_SHOW_DATA) {
                try {
                    // If parsing yields null, the !! throws, the catch below logs it, and every
                    // view keeps its layout default.
                    val myPayOrder: MyPayOrder? = UsefullUtils.getModelFromJSONStr(paymentJson, MyPayOrder::class.java)
                    txtPaymentPrice.text = myPayOrder!!.payment
                    txtOrderDetailPaymentId.text = myPayOrder.payId
                    val payType = myPayOrder.paymentType
                    // The type codes map as 1, 2 and 3 to the three pay-method strings; any other
                    // value or null leaves the type view unchanged.
                    if (payType != null && payType == 1) {//微信支付
                        txtOrderDetailPaymentType.setText(R.string.txt_wechat_pay)
                    } else if (payType != null && payType == 2) {//支付宝支付
                        txtOrderDetailPaymentType.setText(R.string.txt_ali_pay)
                    } else if (payType != null && payType == 3) {//银联支付
                        txtOrderDetailPaymentType.setText(R.string.txt_union_pay)
                    }
                    // The content code sets both the headline label and the detail label in pairs;
                    // codes outside 1 to 3 change neither.
                    var payContentType: Int? = myPayOrder.paymentContent;
                    if (payContentType != null && payContentType == 1) {//短信提醒购买
                        txtPaymentContent.setText(R.string.txt_sms_remind_buy2)
                        txtOrderDetailPaymentContent.setText(R.string.txt_sms_remind_buy)
                    } else if (payContentType != null && payContentType == 2) {//电话提醒购买
                        txtPaymentContent.setText(R.string.txt_phone_remind_buy2)
                        txtOrderDetailPaymentContent.setText(R.string.txt_phone_remind_buy)
                    } else if (payContentType != null && payContentType == 3) {//邮件提醒购买
                        txtPaymentContent.setText(R.string.txt_email_remind_buy2)
                        txtOrderDetailPaymentContent.setText(R.string.txt_email_remind_buy)
                    }
                    // Status 2 keeps the payment-time title. Statuses 1, 3, 10, 5 and 7, and any
                    // unknown status, switch the title to creation time and show registrationTime.
                    val status = myPayOrder.status
                    if (status != null && status == 2) {//已支付
                        txtOrderDetailPaymentResult.setText(R.string.txt_order_payed)
                        // Fallback chain for the paid time: paymentTime first, then payTime if
                        // that is empty, then registrationTime. For example, if paymentTime is
                        // null and payTime is set, payTime is shown.
                        txtOrderDetailPaymentTime.setText(myPayOrder.paymentTime)
                        if (TextUtils.isEmpty(myPayOrder.paymentTime)) {
                            txtOrderDetailPaymentTime.setText(myPayOrder.payTime)
                            if (TextUtils.isEmpty(myPayOrder.payTime)) {
                                txtOrderDetailPaymentTime.setText(myPayOrder.registrationTime)
                            }
                        }
                    } else if (status != null && status == 1) {//待支付
                        titleOrderDetailPaymentTime.setText(R.string.title_order_detail_payment_create_time)
                        txtOrderDetailPaymentResult.setText(R.string.txt_order_wait_pay)

                        txtOrderDetailPaymentTime.setText(myPayOrder.registrationTime)
                    } else if (status != null && status == 3) {//已超时
                        titleOrderDetailPaymentTime.setText(R.string.title_order_detail_payment_create_time)
                        txtOrderDetailPaymentResult.setText(R.string.txt_order_time_out)

                        txtOrderDetailPaymentTime.setText(myPayOrder.registrationTime)
                    } else if (status != null && status == 10) {//已取消
                        titleOrderDetailPaymentTime.setText(R.string.title_order_detail_payment_create_time)
                        txtOrderDetailPaymentResult.setText(R.string.txt_order_cancel)

                        txtOrderDetailPaymentTime.setText(myPayOrder.registrationTime)
                    } else if ((status != null && status == 7) || ((status != null && status == 5))) {//已退款、退款成功
                        titleOrderDetailPaymentTime.setText(R.string.title_order_detail_payment_create_time)
                        txtOrderDetailPaymentResult.setText(R.string.txt_order_refund)

                        txtOrderDetailPaymentTime.setText(myPayOrder.registrationTime)
                    } else {
                        titleOrderDetailPaymentTime.setText(R.string.title_order_detail_payment_create_time)
                        txtOrderDetailPaymentTime.setText(myPayOrder.registrationTime)
                    }
                } catch (ex: Exception) {
                    MyApplication.logger.e(ex)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_order_details)
        showHeadView(true)
        showReturnView(true)
        showTitleView(true)
        setTitle(getString(R.string.title_order_details))
        setTitleBarBgColor(resources.getColor(R.color.main_bg))

        txtContactCustomerService.setOnClickListener(this)
        // Both extras are required: a missing one makes !! throw, so any caller must supply
        // "payId" and "payment_json".
        payId = intent.getStringExtra("payId")!!
        paymentJson = intent.getStringExtra("payment_json")!!

        // The first render happens only after this request answers, in either callback, not
        // straight from the intent data.
        getOrderDetails()
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50);
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        // judgeClick returning false marks a too-rapid repeat click on the same id, which is
        // dropped.
        if (!UsefullUtils.judgeClick(view.id)) {//判断是否重复点击
            MyApplication.logger.d("点击过快")
            return
        }
        when (view.id) {
            // Popup items hold their PopupWindow in the view tag, set in
            // showConstactCustomerService; the type check skips dismissal when the tag is missing.
            R.id.txt_cancel -> {//取消
                if (view.tag != null && view.tag is PopupWindow) {
                    (view.tag as PopupWindow).dismiss()
                }
            }
            R.id.txt_contact_customer_service -> {//联系客服
                showConstactCustomerService()
            }
            R.id.txt_contact_WeChat_Subscription -> {//微信公众号
                if (view.tag != null && view.tag is PopupWindow) {
                    (view.tag as PopupWindow).dismiss()
                }
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The account id is copied to the clipboard before the dialog appears. OK then
                // launches the app through openWechat, and cancel is handled by
                // WeChatDialogCancelListener.
                cm.text = "gh_example00000"
                val dialogBuilder: MLAlertDialog.Builder = MLAlertDialog.Builder(this)
                dialogBuilder.setTitle(MyApplication.myApplication.getString(R.string.txt_copy_WeChat_Subscription_succeed))
                dialogBuilder.setMessage(MyApplication.myApplication.getString(R.string.tips_copy_WeChat_Subscription_succeed))
                dialogBuilder.setPositiveButton(MyApplication.myApplication.getString(R.string.ok_button), DialogInterface.OnClickListener { dialogInterface, i ->
                    openWechat()
                })
                dialogBuilder.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel), WeChatDialogCancelListener())
                dialogBuilder.create()
                dialogBuilder.show()
            }
            R.id.txt_contact_with_phone -> {//电话联系
                if (view.tag != null && view.tag is PopupWindow) {
                    (view.tag as PopupWindow).dismiss()
                }
                // ACTION_CALL dials immediately, so the intent is only built once CALL_PHONE is
                // granted; on denial a toast is shown and PermissionDenied gets the denied list.
                checkPermissions(object : PerimissionsCallback {
                    override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                        val intentPhone = Intent()
                        intentPhone.action = Intent.ACTION_CALL
                        val data: Uri? = Uri.parse("tel:" + "000-0000000")//拨号：电话
                        intentPhone.data = data
                        startActivity(intentPhone)
                    }

                    override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
                        PermissionDenied(deniedList)
                    }
                }, PermissionEnum.CALL_PHONE)
            }
        }
    }

    fun getOrderDetails() {
        // The progress HUD shown here is dismissed first thing in both callbacks, so it closes
        // whether the request succeeds or fails.
        showHUDProgress()
        HttpManage.getHttpManage().getPayOrderStatus(MyApplication.myApplication,
                payId,
                object : HttpManage.ResultCallback<String>() {
                    override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                        dismissHUMProgress()
                        if (error != null) {
                            MyApplication.logger.e("errCode:" + error.code)
                        }
                        // On failure the view is still refreshed, using the JSON that came with
                        // the intent.
                        handler.sendEmptyMessage(MSG_REFRESH_SHOW_DATA)
                    }

                    override fun onSuccess(code: Int, response: String?) {
                        dismissHUMProgress()
                        MyApplication.logger.d("code:" + code + "\tresponse:" + response)
                        try {
                            val jsonObj: JSONObject = JSONObject(response);
                            val errCode = jsonObj.getInt("code")
                            // Only code 200 with non-empty data replaces the snapshot. For
                            // example, {"code":500} or a parse exception keeps the intent's JSON,
                            // which is then rendered.
                            if (errCode == 200) {
                                val data = jsonObj.getString("data")
                                if (!TextUtils.isEmpty(data)) {
                                    paymentJson = data
                                }
                            }
                        } catch (ex: Exception) {
                            MyApplication.logger.e(ex)
                        }
                        // This is posted after the try block, so a refresh happens even when the
                        // response body could not be parsed.
                        handler.sendEmptyMessage(MSG_REFRESH_SHOW_DATA)
                    }
                })
    }

    private fun showConstactCustomerService() {
        val view: View = LayoutInflater.from(this).inflate(R.layout.pop_contact_customer_service, null)
        val txtWeChatSubscription = view.findViewById<TextView>(R.id.txt_contact_WeChat_Subscription)//微信公众号
        val txtContactWithPhone = view.findViewById<TextView>(R.id.txt_contact_with_phone)//电话联系
        val txtCancel = view.findViewById<TextView>(R.id.txt_cancel)//取消
        // Builds a full-width popup that wraps its content height and dims the background to level
        // 0.5.
        val contactPopupWindow = CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .create()

        // All three items route to onClick above, where they are told apart by view id.
        txtWeChatSubscription.setOnClickListener(this)
        txtContactWithPhone.setOnClickListener(this)
        txtCancel.setOnClickListener(this)

        // The popup is stored on each item so onClick can dismiss it without keeping a field on
        // the activity.
        txtWeChatSubscription.tag = contactPopupWindow
        txtContactWithPhone.tag = contactPopupWindow
        txtCancel.tag = contactPopupWindow
        // Shown at the bottom of contentLayout with no offset.
        contactPopupWindow.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0)
    }

    private fun openWechat() {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            // Targets the launcher activity of the named package explicitly, so startActivity
            // fails when that app is not installed.
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK starts the external app in its own task rather than on top of this
            // activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            startActivity(intent)
        } catch (ex: Exception) {
            MyApplication.logger.e(ex)
            val toastyError = Toasty.error(MyApplication.myApplication, MyApplication.myApplication.getString(R.string.tips_wechat_not_install));
            toastyError!!.show()
        }
    }
}
