/*
 * Drives the reset-password screen for a phone number passed in the launching intent under the
 * extra "phone". Creating the screen immediately requests an SMS code and starts a 60-second
 * countdown on the resend label, ticked once a second by mHandler against the deadline in
 * refreshResendSmsCode. Text watchers enable the submit button only while all three fields hold
 * non-blank text, and onClick validates them again before resetPassword sends the request. On a
 * server code of 200 the phone and new password are stored with Hawk and the screen finishes.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil
import com.orhanobut.hawk.Hawk

import org.apache.http.Header
import org.json.JSONObject

/**
 * The activity is its own click, touch and text listener, so each handler below either switches on
 * the view id or rereads every field.
 */
class ResetPasswordActivity : BaseActivity(),View.OnClickListener,TextWatcher ,View.OnTouchListener{
    private val txtTip1:TextView by lazy { findViewById<TextView>(R.id.txt_tip1) }
    private val txtSmsCode:TextView by lazy{findViewById<TextView>(R.id.txt_resend_sms_code)}
    private val editSmsCode:EditText by lazy{findViewById<EditText>(R.id.edit_sms_code)}
    private val editPassword:EditText by lazy{findViewById<EditText>(R.id.edit_password)}
    private val editPasswordNext:EditText by lazy{findViewById<EditText>(R.id.edit_password_next)}
    private val btnSubmint:Button by lazy{findViewById<Button>(R.id.btn_submit)}

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_reset_password)
        var title = getString(R.string.reset_password_tittle)
        setTitle(title)



        txtSmsCode.setOnClickListener(this)
        txtSmsCode.setOnTouchListener(this)

        btnSubmint.setOnClickListener(this)
        btnSubmint.setOnTouchListener(this)

        editSmsCode.addTextChangedListener(this)
        editPassword.addTextChangedListener(this)
        editPasswordNext.addTextChangedListener(this)

        //开始发送短信
        txtSmsCode.isEnabled = false
        // The resend label stays disabled until the handler sees the deadline pass, so no second
        // code can be requested during the countdown.
        getSmsCode()
        // The deadline is now plus 60,000 ms, and the label shows the remaining whole seconds:
        // (60,000 - 0) / 1000 = 60 right after this line.
        refreshResendSmsCode = System.currentTimeMillis()+60*1000
        txtSmsCode.setText(getString(R.string.reset_password_resend_sms_code)+(refreshResendSmsCode-System.currentTimeMillis())/1000)
        // Starts the one-second tick chain; each tick reschedules itself until the deadline has
        // passed.
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_RESEND_SMS_CODE_TIME,1000)
    }

    override fun onDestroy() {
        // Drops any queued countdown tick so handleMessage cannot update the label after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        if (v == null)
            return
        // UsefullUtils.judgeClick decides, by view id, whether this tap came too soon after a
        // previous one; rejected taps are only logged.
        if (!UsefullUtils.judgeClick(v.id)){
            MyApplication.logger.d("点击过快")
            return
        }
        when(v.id){
            R.id.btn_submit->{
                // Checks run in the order code, password, confirmation, match; the first failure
                // shows its own toast and returns, so one tap gives at most one message. Trimming
                // makes whitespace-only input count as empty.
                val smsCode = editSmsCode.text.toString().trim()
                if (TextUtils.isEmpty(smsCode)){
                    var err = MyApplication.myApplication.getString(R.string.reset_password_err_tip1)
                    ToastUtil.shortErrTips(err)
                    return
                }

                val password = editPassword.text.toString().trim()
                if (TextUtils.isEmpty(password)){
                    var err = MyApplication.myApplication.getString(R.string.reset_password_err_tip2)
                    ToastUtil.shortErrTips(err)
                    return
                }

                val passwordNext = editPasswordNext.text.toString().trim()
                if (TextUtils.isEmpty(passwordNext)){
                    var err = MyApplication.myApplication.getString(R.string.reset_password_err_tip3)
                    ToastUtil.shortErrTips(err)
                    return
                }

                // The comparison is on trimmed text, so entries that differ only in leading or
                // trailing spaces count as equal, and the trimmed value is what gets sent.
                if (!password.equals(passwordNext)){
                    var err = MyApplication.myApplication.getString(R.string.reset_password_err_tip4)
                    ToastUtil.shortErrTips(err)
                    return
                }

                //发送修改密码请求
                resetPassword(smsCode,password)

            }

            // Repeats the start sequence from onCreate; this label is enabled again only after the
            // previous countdown has finished.
            R.id.txt_resend_sms_code->{
                txtSmsCode.isEnabled = false
                getSmsCode()
                refreshResendSmsCode = System.currentTimeMillis()+60*1000
                txtSmsCode.setText(getString(R.string.reset_password_resend_sms_code)+(refreshResendSmsCode-System.currentTimeMillis())/1000)
                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_RESEND_SMS_CODE_TIME,1000)
            }
        }
    }



    /**
     * Message what-code for the countdown tick; any other message goes straight to the base
     * Handler.
     */
    private var MSG_REFRESH_RESEND_SMS_CODE_TIME:Int = 10000
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity
     * and runs handleMessage there, where the views can be updated.
     */
    internal var mHandler:Handler = object:Handler(){
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_REFRESH_RESEND_SMS_CODE_TIME){
                var currentTime:Long = System.currentTimeMillis()
                // Example: with the deadline at T+60,000 and a tick at T+59,400, the label shows
                // 600 / 1000 = 0, because integer division truncates; the next tick is past the
                // deadline and restores the plain label.
                if (currentTime>refreshResendSmsCode){
                    txtSmsCode.setText(getString(R.string.reset_password_resend_sms_code))
                    txtSmsCode.isEnabled = true
                    // Clears any other pending tick; not rescheduling here is what ends the chain.
                    removeMessages(MSG_REFRESH_RESEND_SMS_CODE_TIME)
                }else{
                    //更新文本
                    txtSmsCode.setText(getString(R.string.reset_password_resend_sms_code)+(refreshResendSmsCode-currentTime)/1000)

                    sendEmptyMessageDelayed(MSG_REFRESH_RESEND_SMS_CODE_TIME,1000)
                }
            }

            super.handleMessage(msg)
        }
    }

    /**
     * Countdown deadline in epoch milliseconds; it is 0 until onCreate sets it, and both the
     * handler and the resend branch read it.
     */
    private var refreshResendSmsCode:Long = 0



    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Called for any of the three watched fields, so it rereads all of them; blank or
     * whitespace-only text in any field keeps submit disabled.
     */
    override fun afterTextChanged(s: Editable?) {
        val smsCode = editSmsCode.text.toString().trim()
        val password = editPassword.text.toString().trim()
        val passwordNext = editPasswordNext.text.toString().trim()
        if (smsCode.length>0 && password.length>0 && passwordNext.length>0){
            btnSubmint.isEnabled = true
        }else{
            btnSubmint.isEnabled = false
        }
    }

    /**
     * 请求获取短信
     */
    private fun getSmsCode(){
        // The phone number comes from the launching intent; the same extra is read again in
        // resetPassword and when it is stored on success.
        val phone = intent.getStringExtra("phone")
        HttpManage.getHttpManage().onGetSmsCode(MyApplication.myApplication,""+phone,object :HttpManage.ResultCallback<String>(){
            override fun onError(headers: Array<Header>, error: HttpManage.Error) {
                var tips = MyApplication.myApplication.getString(R.string.err_get_sms_code_fail)
                ToastUtil.shortErrTips(tips)
            }

            override fun onSuccess(code: Int, response: String) {
                MyApplication.logger.e("code:"+code +" response:"+response)
                try {
                    var jsonObject = JSONObject(response)
                    var codeKey:String = "code"
                    // A response without a code key gives no toast, and a parse failure is only
                    // logged.
                    if (jsonObject.has(codeKey)){
                        val httpCode:Int = jsonObject.getInt(codeKey)
                        if (httpCode == 200){
                            // Success reveals the hint label; any other server code is turned into
                            // text by UsefullUtils.httpErrCodeToString and appended to the failure
                            // toast.
                            txtTip1.visibility = View.VISIBLE
                        }
                        else{
                            var err = MyApplication.myApplication.getString(R.string.err_get_sms_code_fail)+" "+
                                    UsefullUtils.httpErrCodeToString(httpCode)
                            ToastUtil.shortErrTips(err)
                        }
                    }
                }catch (e:Exception){
                    MyApplication.logger.e(e)
                }
            }
        })
    }

    private fun resetPassword(smsCode:String,password:String){
        var phone = intent.getStringExtra("phone")
        // Both callbacks dismiss the progress HUD first, so it closes whatever the outcome,
        // including a parse error.
        showHUDProgress()
        HttpManage.getHttpManage().onResetPhonePassword(MyApplication.myApplication,phone,smsCode,
                password,object :HttpManage.ResultCallback<String>(){
            override fun onError(headers: Array<Header>, error: HttpManage.Error) {
                dismissHUMProgress()
                var tips  = MyApplication.myApplication.getString(R.string.reset_password_err_fail)
                ToastUtil.shortErrTips(tips)
            }

            override fun onSuccess(code: Int, response: String) {
                dismissHUMProgress()
                MyApplication.logger.e("code:"+code +" response:"+response)
                try {
                    var jsonObject = JSONObject(response)
                    var key = "code"
                    if (jsonObject.has(key)){
                        var httpCode = jsonObject.getInt(key)
                        // Only a body code of 200 counts as success, whatever value the code
                        // parameter holds.
                        if (httpCode == 200){
                            //密码修改成功
                            var tips = MyApplication.myApplication.getString(R.string.reset_password_succeed)
                            ToastUtil.shortSucceedTips(tips)

                            // Before finish closes the screen, Hawk is left holding the phone and
                            // the new trimmed password, with the email entry removed.
                            Hawk.delete("email")

                            Hawk.put("phone",intent.getStringExtra("phone"))

                            var pwd = editPassword.text.toString().trim()
                            Hawk.put("password",pwd)//记住了当前的密码

                            //然后回退
                            finish()
                        }else{
                            // Clearing the fields fires afterTextChanged, which disables submit
                            // until all three, including the SMS code, are filled in again.
                            editSmsCode.setText("")
                            editPassword.setText("")
                            editPasswordNext.setText("")

                            var tips = MyApplication.myApplication.getString(R.string.reset_password_err_fail)+" "+
                                    UsefullUtils.httpErrCodeToString(httpCode)
                            ToastUtil.shortErrTips(tips)
                        }
                    }
                }catch (e:Exception){
                    MyApplication.logger.e(e)
                }
            }
        })
    }

    /**
     * Dims the pressed view to half opacity until release or cancel; returning false leaves the
     * event unconsumed, so the click listener still fires.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v!=null && event!=null){
            when(event.action){
                MotionEvent.ACTION_DOWN->{
                    v.alpha = 0.5f
                }
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL->{
                    v.alpha = 1.0f
                }
            }
        }
        return false
    }
}
