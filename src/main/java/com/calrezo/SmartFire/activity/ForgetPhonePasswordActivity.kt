/*
 * Collects a phone number for password recovery and passes it on to ResetPasswordActivity without
 * sending any request itself. A text watcher enables the next button only while the trimmed input
 * is non-empty. A touch listener dims the button while it is pressed. A click passes a
 * repeat-click check, then opens the reset screen and closes this one.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil

class ForgetPhonePasswordActivity : BaseActivity(), View.OnClickListener, TextWatcher,View.OnTouchListener{
    private val editPhone by lazy { findViewById<EditText>(R.id.edit_phone) }
    private val btnNext  by lazy { findViewById<Button>(R.id.btn_next) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_forget_phone_password)
        val title = getString(R.string.forget_password_tittle)
        setTitle(title)
        btnNext.setOnClickListener(this)
        editPhone.addTextChangedListener(this)
        btnNext.setOnTouchListener(this)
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
        // When judgeClick returns false for this view id, the click is logged and dropped, so the
        // reset screen cannot be opened twice.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.getLogger().d("点击过快")
            return
        }
        when(v.id){
            R.id.btn_next ->{
                val bundle = Bundle()
                val phone = editPhone.text.toString().trim()
                // The trimmed number is passed under the key "phone", and no format check is made
                // on this screen.
                bundle.putString("phone",phone)
                openActivity(ResetPasswordActivity::class.java,bundle);
                // Finishing here removes this screen from the back stack, so pressing back on the
                // reset screen does not return to it.
                finish()
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
    override fun afterTextChanged(s: Editable?) {
        // Only an input that is empty after trimming disables the button, so "  " disables it and
        // "1" enables it.
        btnNext.isEnabled = !TextUtils.isEmpty(editPhone.text.trim())
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if(v == null) return false
        if(event == null) return false
        when(event.action){
            MotionEvent.ACTION_DOWN -> v.setAlpha(0.5f)
            MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> v.setAlpha(1.0f)
        }
        // Returning false lets the click still reach onClick after the alpha change.
        return false
    }
}
