/*
 * Lets the user take push counts (phone, SMS, mailbox) back from a member. It reuses the
 * distribution layout with changed labels and a confirm button in the title bar. onCreate parses
 * the member from the "member_json" extra and closes the screen with a tip if parsing gives null.
 * Confirm sends the three entered strings and the member id to the server, with a progress HUD
 * shown until the callback returns. A reply with code 200 closes the screen, and other replies
 * show an error tip. The touch handler shrinks the confirm button while it is pressed.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.Member
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil

import org.apache.http.Header
import org.json.JSONObject

class RecoveryPushTimesActivity :BaseActivity(), View.OnClickListener, View.OnTouchListener{

    /**
     * Set in onCreate. The screen finishes when it is null, so onClick can use it with !!.
     */
    private var member:Member? = null
    private val editPhonePushTimes by lazy {
        findViewById<EditText>(R.id.edit_phone_push_times)
    }
    private val editSmsPushTimes by lazy {
        findViewById<EditText>(R.id.edit_sms_push_times)
    }
    private val editEmailBoxPushTimes by lazy {
        findViewById<EditText>(R.id.edit_emailbox_push_times)
    }

    /**
     * The right-hand text in the title bar acts as the confirm button.
     */
    private val txtRight by lazy {
        findViewById<TextView>(R.id.title_tv_Right)
    }
    private val txtPhonePushTimes by lazy {
        findViewById<TextView>(R.id.txt_phone_push_times)
    }
    private val txtSmsPushTimes by lazy {
        findViewById<TextView>(R.id.txt_sms_push_times)
    }
    private val txtEmailBoxPushTimes by lazy {
        findViewById<TextView>(R.id.txt_emailbox_push_times)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is shared with the distribution screen, and the labels set below change its
        // wording to recovery.
        setContentLayout(R.layout.activity_distribution_push_times)

        showHeadView(true)
        setTitle(getString(R.string.permission_recovery_push_times))

        txtRight.setText(R.string.confirm)
        txtRight.visibility = View.VISIBLE
        txtRight.setTextColor(resources.getColor(R.color.color_1bd8a7))

        txtPhonePushTimes.setText(R.string.recovery_phone_push_times)
        txtSmsPushTimes.setText(R.string.recovery_sms_push_times)
        txtEmailBoxPushTimes.setText(R.string.recovery_emailbox_push_times)

        txtRight.setOnClickListener(this)
        // onTouch returns false, so the click listener above still receives the tap.
        txtRight.setOnTouchListener(this)

        // A missing or unparsable extra yields null here, and then the screen shows a state-error
        // tip and closes.
        member = UsefullUtils.getModelFromJSONStr(intent.getStringExtra("member_json"),Member::class.java)
        if(member == null){
            ToastUtil.shortInfoTips(getString(R.string.ERR_State_error))
            finish()
            return
        }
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

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    override fun onClick(v: View?) {

        if (v == null) {
            return
        }
        // The throttle is keyed on the tapped view's id.
        val isNoFastClick = UsefullUtils.judgeClick(v!!.id)
        if (!isNoFastClick) {
            MyApplication.logger.d("点击过快")
            return
        }

        when (v!!.id) {
            R.id.title_tv_Right-> {

                    val strPhonePushTimes = editPhonePushTimes.text.toString()
                    val strSmsPushTimes = editSmsPushTimes.text.toString()
                    val strEmailBoxPushTimes = editEmailBoxPushTimes.text.toString()

                    // When all three fields are empty the screen closes with no request. If any
                    // field has text, all three strings are sent unchanged, including empty ones,
                    // with no numeric check here.
                    if(TextUtils.isEmpty(strPhonePushTimes) && TextUtils.isEmpty(strSmsPushTimes) && TextUtils.isEmpty(strEmailBoxPushTimes) ){
                        finish()
                        return
                    }

                    // Both callbacks dismiss the HUD first, so it closes on success and on
                    // failure.
                    showHUDProgress()
                    HttpManage.getHttpManage().setRecoveryPushTimes(this,member!!.id,strPhonePushTimes,strSmsPushTimes,strEmailBoxPushTimes,object:HttpManage.ResultCallback<String>(){
                        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                            dismissHUMProgress()

                            if(error == null){
                                ToastUtil.shortErrTips(getString(R.string.tips_recovery_push_times_fail))
                            }else{
                                MyApplication.logger.e("code:"+error.code+"\tmsg:"+error.msg)
                                ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(error.code,getString(R.string.tips_recovery_push_times_fail)))
                            }
                        }

                        override fun onSuccess(statusCode: Int, response: String?) {
                            dismissHUMProgress()
                            MyApplication.logger.d("code:"+statusCode+"\tresponse:"+response)

                            try {
                                val jsonObj = JSONObject(response)
                                // getInt throws when "code" is missing or not a number, and the
                                // catch below then shows the generic failure tip.
                                val code = jsonObj.getInt("code")
                                if(code == 200){
                                    ToastUtil.shortSucceedTips(getString(R.string.tips_recovery_push_times_succeed))
                                    finish()
                                }else{
                                    // The error code is turned into a message, and the
                                    // recovery-failure string is passed as the fallback text.
                                    ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(code,getString(R.string.tips_recovery_push_times_fail)))
                                }

                            }catch (e:Exception){
                                MyApplication.logger.e(e)
                                ToastUtil.shortErrTips(getString(R.string.tips_recovery_push_times_fail))
                            }


                        }

                    })


            }


        }
    }



    /**
     * The view shrinks to 95% on ACTION_DOWN and returns to full size on UP or CANCEL. Any other
     * action, including a move, also resets the scale, so the shrink lasts only until the finger
     * moves.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        if(v != null && event!=null){
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.scaleY = 0.95f;v.scaleX = 0.95f
                }

                MotionEvent.ACTION_CANCEL,MotionEvent.ACTION_UP -> {
                    v.scaleY = 1.0f;v.scaleX = 1.0f
                }
                else -> {
                    v.scaleY = 1.0f;v.scaleX = 1.0f
                }
            }
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false
    }

}
