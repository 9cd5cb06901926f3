/*
 * Lets a user who forgot their password enter an email address and asks the server to send a
 * recovery email. The screen reuses the phone-recovery layout, so onCreate changes its hint, tip
 * text and keyboard type to suit an email address. Typing enables the next button, and touching
 * the button dims it. A click passes a repeat-click check and a format check before
 * emailFindPassword starts the request. The callback hides the progress indicator, then either
 * closes the screen on a success code or shows an error toast with the code's text.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputType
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

import org.apache.http.Header
import org.json.JSONObject

class ForgetEmailPasswordActivity : BaseActivity(), View.OnClickListener, TextWatcher,View.OnTouchListener{
    /**
     * Although it is named for a phone number, this field holds the email address, because the
     * layout is shared with the phone screen.
     */
    private val editPhone by lazy { findViewById<EditText>(R.id.edit_phone) }
    private val btnNext  by lazy { findViewById<Button>(R.id.btn_next) }
    private val txtTip by lazy{ findViewById<TextView>(R.id.txt_tip)}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_forget_phone_password)
        val title = getString(R.string.forget_password_tittle)
        setTitle(title)
        btnNext.setOnClickListener(this)
        editPhone.addTextChangedListener(this)
        btnNext.setOnTouchListener(this)
        // The hint, tip and input type are set here because the shared layout is set up for a
        // phone number.
        editPhone.hint = MyApplication.getMyApplication().getString(R.string.forget_password_hint_input_email)
        txtTip.setText(R.string.forget_password_email_tips)
        editPhone.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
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
        if(v == null) return
        // When judgeClick returns false for this view id, the click is logged and ignored, so no
        // second request is sent.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.getLogger().d("点击过快")
            return
        }
        when(v.id){
            R.id.btn_next ->{
                // The text is trimmed so that spaces around an otherwise valid address do not fail
                // the format check.
                val phone = editPhone.text.toString().trim()
                //邮箱格式限制
                if(!UsefullUtils.isEmial(phone)){
                    ToastUtil.shortErrTips(MyApplication.getMyApplication().getString(R.string.forget_email_err_format));
                    return
                }
                emailFindPassword(phone);
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
    override fun afterTextChanged(s: Editable?) {
        // For example, "  " trims to empty and disables the button. Until the first edit, the
        // button keeps the enabled state set in the layout.
        btnNext.isEnabled = !TextUtils.isEmpty(editPhone.text.trim())
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if(v == null) return false
        if(event == null) return false
        when(event.action){
            MotionEvent.ACTION_DOWN -> v.setAlpha(0.5f)
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> v.setAlpha(1.0f)
        }
        // Returning false leaves the event unconsumed, so the button still gets its click and
        // onClick runs. Returning true would block the click.
        return false
    }
    private fun emailFindPassword(email : String) {
        showHUDProgress()
        HttpManage.getHttpManage().onEmailFindPassword(MyApplication.getMyApplication(),email,object : HttpManage.ResultCallback<String>(){
            override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                // The progress indicator is dismissed in both callbacks, so it never stays on
                // screen after a reply.
                dismissHUMProgress();
                ToastUtil.shortErrTips(MyApplication.getMyApplication().getString(R.string.forget_password_email_send_fail))
            }

            override fun onSuccess(statusCode: Int, response: String?) {
                dismissHUMProgress()
                MyApplication.getLogger().e("code:${statusCode} response:${response}")
                try {
                    val jsonObject = JSONObject(response)
                    if(jsonObject.has("code")){
                        val code = jsonObject.getInt("code")
                        // This checks the "code" field in the response body, not the HTTP
                        // statusCode, and only 200 counts as success.
                        if(code == 200){
                            ToastUtil.shortSucceedTips(MyApplication.getMyApplication().getString(R.string.forget_password_email_send_succeed))
                            finish()
                        }else{
                            ToastUtil.shortErrTips(MyApplication.getMyApplication().getString(R.string.forget_password_email_send_fail)
                                    + " " + UsefullUtils.httpErrCodeToString(code));
                        }
                    }
                }catch (e:Exception){
                    MyApplication.getLogger().e(e)
                }
            }

        })

    }
}
