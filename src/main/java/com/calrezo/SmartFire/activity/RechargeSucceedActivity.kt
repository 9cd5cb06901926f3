/*
 * Shows a recharge-success screen: the "payment" extra is put into a success message with the
 * amount drawn larger, and the remaining phone, SMS and mailbox push counts come from values
 * cached on MyApplication. onCreate fills the views and then calls getUserInfo. That request
 * writes the server's user fields back into MyApplication and formats the reminder text again, so
 * the counts shown first are the cached ones and are replaced when the response arrives. The
 * continue button opens order details with this screen's intent extras, and both buttons close
 * this screen.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil

import org.apache.http.Header
import org.json.JSONObject

class RechargeSucceedActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each lazy lookup runs on first access, so none of these views may be touched before
     * setContentLayout in onCreate.
     */
    private val txtRechargeSucceed by lazy {
        findViewById<TextView>(R.id.txt_recharge_succeed)
    }

    private val txtAllRemindInfo by lazy {
        findViewById<TextView>(R.id.txt_all_remind_info)
    }


    private val txtRechargeContinue by lazy {
        findViewById<TextView>(R.id.txt_recharge_continue)
    }

    private val txtRechargeReturn by lazy {
        findViewById<TextView>(R.id.txt_recharge_return)
    }

    /**
     * Holds the amount text from the "payment" extra and is null when the extra is absent.
     */
    private var payment:String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_recharge_succeed)
        showHeadView(false)

        payment = intent.getStringExtra("payment")

        val sourceStr = getString(R.string.txt_pay_succeed)
        // A null payment reaches the format as null, and the enlarging step below is skipped for a
        // null or empty payment.
        val showSucceedStr = String.format(sourceStr,payment)

        //需要改变的字符串
        val stringColor = SpannableString(showSucceedStr)
        // The span size is the font_size_20sp dimension resolved to pixels through the
        // application's resources.
        val sizeSpan = AbsoluteSizeSpan(MyApplication.myApplication.resources.getDimensionPixelSize(R.dimen.font_size_20sp))
        if(!TextUtils.isEmpty(payment)){
            // indexOf finds the first match. For example, with the formatted text "Paid 50" and
            // payment "50", index is 5 and the span covers characters 5 up to 7 exclusive.
            val index = showSucceedStr.indexOf(payment!!)
            // A negative index means the formatted text does not contain the amount, and then no
            // span is set.
            if(index>=0){
                stringColor.setSpan(sizeSpan, index, index + payment!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }

        txtRechargeSucceed.setText(stringColor)

        // This button is labelled with the order-check string, and a click on it opens
        // OrderDetailsActivity.
        txtRechargeContinue.setText(R.string.txt_order_check)

        // The three placeholders are filled in the order phone, SMS, mailbox. Here they use the
        // counts already cached, and getUserInfo repeats the same format after updating them.
        val remindInfo = getString(R.string.txt_all_remind_info)
        val showRemindInfo = String.format(remindInfo,
                MyApplication.myApplication.pushPhoneNumber.toString()+"",
                MyApplication.myApplication.pushSmsNumber.toString()+"",
                MyApplication.myApplication.pushMailboxNumber.toString()+"")
        txtAllRemindInfo.setText(showRemindInfo)

        txtRechargeContinue.setOnClickListener(this)
        txtRechargeReturn.setOnClickListener(this)

        getUserInfo()

    }




    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg))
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



    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // The throttle is keyed on the layout id, not the view id, so a quick second tap on either
        // button is dropped.
        val isNoFastClick = UsefullUtils.judgeClick(R.layout.activity_recharge_succeed)
        if (!isNoFastClick) {
            MyApplication.logger.e("点击过快")
            return
        }
        val viewId = v.id
        when (viewId) {

            R.id.txt_recharge_continue -> {
                // All intent extras, including payment, are passed on, and finish removes this
                // screen from the back stack.
                openActivity(OrderDetailsActivity::class.java, intent.extras)
                finish()
            }

            R.id.txt_recharge_return -> {
                finish()
            }



        }
    }



    /**
     * Fetches the user profile and copies each field it finds into the MyApplication singleton,
     * where other screens read it.
     */
    fun getUserInfo() {
        HttpManage.getHttpManage().onGetUserInfo(object : HttpManage.ResultCallback<String>() {
            // Failures are only logged, and the reminder text keeps the cached counts.
            override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                if (error == null) {
                    MyApplication.logger.e("get user info fail")
                } else {
                    MyApplication.logger.e("get user info fail code:"+error.code+"\tmessage:"+error.msg)
                }
            }

            override fun onSuccess(code: Int, response: String?) {
                MyApplication.logger.e("code:" + code + "\tresponse:" + response)
                try {
                    val jsonObject = JSONObject(response)
                    // A non-200 code stops processing, but a response with no "code" key at all is
                    // handled as a success.
                    if(jsonObject.has("code")){
                        val retCode  = jsonObject.getInt("code")
                        if(retCode!=200){
                            MyApplication.logger.e("get user info fail code:"+retCode+"\tmessage:"+UsefullUtils.httpErrCodeToString(retCode))
                            return
                        }
                    }


                    // Each field is copied only when its key is present, so absent keys leave the
                    // earlier MyApplication values in place.
                    if(jsonObject.has("data")){
                        val dataObj = jsonObject.getJSONObject("data")
                        if(dataObj.has("mailbox")){
                            MyApplication.myApplication.email = dataObj.getString("mailbox")
                        }
                        if(dataObj.has("mobilePhone")){
                            MyApplication.myApplication.phoneNum = dataObj.getString("mobilePhone")
                        }

                        if(dataObj.has("customersUserAttribute")){
                            MyApplication.myApplication.customersUserAttribute = dataObj.getString("customersUserAttribute")
                        }

                        if(dataObj.has("pushPhoneStatus")){
                            MyApplication.myApplication.pushPhoneStatus = dataObj.getInt("pushPhoneStatus")
                        }

                        if(dataObj.has("pushPhoneNumber")){
                            MyApplication.myApplication.pushPhoneNumber = dataObj.getInt("pushPhoneNumber")
                        }

                        if(dataObj.has("pushMailboxStatus")){
                            MyApplication.myApplication.pushMailboxStatus = dataObj.getInt("pushMailboxStatus")
                        }

                        if(dataObj.has("pushMailboxNumber")){
                            MyApplication.myApplication.pushMailboxNumber = dataObj.getInt("pushMailboxNumber")
                        }

                        if(dataObj.has("pushSmsStatus")){
                            MyApplication.myApplication.pushSmsStatus = dataObj.getInt("pushSmsStatus")
                        }

                        if(dataObj.has("pushSmsNumber")){
                            MyApplication.myApplication.pushSmsNumber = dataObj.getInt("pushSmsNumber")
                        }

                        // The nick name sits in a nested object and is read only when both the
                        // object and the key exist.
                        if(dataObj.has("customerManagementCustom")){
                            val customerObj = dataObj.getJSONObject("customerManagementCustom")
                            if(customerObj.has("nickName")){
                                MyApplication.myApplication.nickName = customerObj.getString("nickName")
                            }
                        }

                        // The reminder text is formatted again so the screen shows the counts just
                        // stored.
                        val remindInfo = getString(R.string.txt_all_remind_info)
                        val showRemindInfo = String.format(remindInfo,
                                MyApplication.myApplication.pushPhoneNumber.toString()+"",
                                MyApplication.myApplication.pushSmsNumber.toString()+"",
                                MyApplication.myApplication.pushMailboxNumber.toString()+"")
                        txtAllRemindInfo.setText(showRemindInfo)

                    }
                } catch (e: Exception) {
                    // Malformed JSON or a wrong field type ends up here. Fields written before the
                    // failing one stay updated.
                    MyApplication.logger.e(e)

                }


            }

        })


    }

}
