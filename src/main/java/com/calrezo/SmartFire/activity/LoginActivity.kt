/*
 * Drives the sign-in screen, where the user picks phone or email login with a radio group and then
 * enters a password. Text watchers enable the login button and touch listeners dim pressed views.
 * On resume, the fields are refilled from values that Hawk stored after an earlier successful
 * login. A tap on login sends the account and password through HttpManage.doLogin. The callback
 * either shows an error and re-enables the button, or stores the session fields on MyApplication,
 * saves the account, starts follow-up requests and moves on to MainActivity.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.dialogFragment.PrivacyPolicyFragment
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil
import com.orhanobut.hawk.Hawk

import org.apache.http.Header
import org.json.JSONObject

/**
 * The activity registers itself as the listener for checks, clicks, text changes and touches, so
 * each callback below has to tell apart which view or mode it was called for.
 */
class LoginActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener,
    TextWatcher, View.OnTouchListener {
    /**
     * The views are resolved lazily, so they must not be touched before setContentLayout in
     * onCreate has set the layout.
     */
    private val rgpLoginFunSelector: RadioGroup by lazy { findViewById<RadioGroup>(R.id.rgp_register_fun) }
    private val containerPhone: LinearLayout by lazy { findViewById<LinearLayout>(R.id.container_login_phone) }
    private val editLoginPhone: EditText by lazy { findViewById<EditText>(R.id.edit_login_phone) }
    private val editLoginEmail: EditText by lazy { findViewById<EditText>(R.id.edit_login_email) }
    private val editPassword: EditText by lazy { findViewById<EditText>(R.id.edit_password) }
    private val btnLogin: Button by lazy { findViewById<Button>(R.id.btn_login) }
    private val txtForgetPassword: TextView by lazy { findViewById<TextView>(R.id.txt_forget_password) }
    private val iconLoginLogo: ImageView by lazy { findViewById<ImageView>(R.id.icon_login_logo) }
    private val txtServerChoose: TextView by lazy { findViewById<TextView>(R.id.txt_server_choose) }
    /**
     * Kept so that the next onResume can dismiss an earlier privacy dialog before it decides
     * whether to show a new one.
     */
    private var privacyPolicyFragment: PrivacyPolicyFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_login)
        showHeadView(false)
        rgpLoginFunSelector.setOnCheckedChangeListener(this)
        btnLogin.setOnClickListener(this)
        txtForgetPassword.setOnClickListener(this)
        txtServerChoose.setOnClickListener(this)
        editLoginPhone.addTextChangedListener(this)
        editLoginEmail.addTextChangedListener(this)
        editPassword.addTextChangedListener(this)
        btnLogin.setOnTouchListener(this)
        txtForgetPassword.setOnTouchListener(this)
        txtServerChoose.setOnTouchListener(this)
        // One specific package name gets its own logo and no server chooser; every other package
        // uses the default logo.
        when(this.packageName){
            "com.allazo.SmartFire" ->{
                iconLoginLogo.setImageResource(R.drawable.icon_allazo_login)
                txtServerChoose.visibility = View.GONE;
                // With the server chooser gone, the forgot-password link drops its left alignment
                // and is centred instead; this only works when the parent is a RelativeLayout.
                val layoutParams = txtForgetPassword.layoutParams
                if(layoutParams is RelativeLayout.LayoutParams){
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE)
                    txtForgetPassword.layoutParams = layoutParams
                }
            }
            else ->{
                iconLoginLogo.setImageResource(R.drawable.icon_login)
            }
        }
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    /**
     * Runs on every return to the screen, not only the first one, so the privacy check and the
     * field refill repeat each time.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (privacyPolicyFragment != null) {
                privacyPolicyFragment!!.dismiss()
            }
            // The dialog is shown only while the saved privacy_policy setting is not "on"; a
            // missing setting counts as "off". The dialog cannot be cancelled.
            if ("on" != UsefullUtils.getSavedSetting(
                    this,
                    "privacy_policy",
                    "off"
                )
            ) {
                MyApplication.getMyApplication().refreshTokenTime = System.currentTimeMillis()
                privacyPolicyFragment = PrivacyPolicyFragment()
                privacyPolicyFragment!!.setmMargin(10).setLayoutGravity(Gravity.CENTER)
                    .setmCancelAble(false).show(supportFragmentManager)
            }
        } catch (e: Exception) {
            MyApplication.getLogger().e(e)
        }
        // Checking a radio button fires onCheckedChanged, which clears the password, so the
        // password has to be restored after the radio buttons are set.
        if (Hawk.contains("phone")) {
            editLoginPhone.setText(Hawk.get("phone", ""))
            (findViewById<View>(R.id.rbt_login_phone) as RadioButton).isChecked = true
        }
        // If both keys existed, email would win because it is checked last; onSuccess deletes the
        // other key, so normally only one of them exists.
        if (Hawk.contains("email")) {
            editLoginEmail.setText(Hawk.get("email", ""))
            (findViewById<View>(R.id.rbt_login_email) as RadioButton).isChecked = true
        }
        if (Hawk.contains("password")) {
            editPassword.setText(Hawk.get("password", ""))
        }
    }

    /**
     * Switching mode shows the matching input, clears the password and disables login. Typing then
     * re-enables the button through afterTextChanged.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbt_login_phone -> {
                containerPhone.visibility = View.VISIBLE
                editLoginEmail.visibility = View.GONE
                editPassword.text.clear()
            }
            R.id.rbt_login_email -> {
                containerPhone.visibility = View.GONE
                editLoginEmail.visibility = View.VISIBLE
                editPassword.text.clear()
            }
        }
        btnLogin.isEnabled = false
    }

    /**
     * The radio group decides what login and forgot-password do. The server chooser works the same
     * in both modes.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // A click is dropped when UsefullUtils.judgeClick rejects it for this view id, which keeps
        // quick repeat taps from starting a second action.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.getLogger().d("点击过快")
            return;
        }
        when (v.id) {
            R.id.txt_server_choose -> {
                openActivity(MoreServerActivity::class.java)
                return
            }
            R.id.btn_login -> {
                // The progress HUD and the disabled button stay in place until the login callback,
                // or the email format check below, reverses them.
                showHUDProgress()
                btnLogin.isEnabled = false
                when (rgpLoginFunSelector.checkedRadioButtonId) {
                    R.id.rbt_login_phone -> {
                        // The account and password are trimmed before sending, so " 123 " is sent
                        // as "123"; this matches the trimmed checks in afterTextChanged.
                        val account = editLoginPhone.text.toString().trim()
                        val psw: String = editPassword.text.toString().trim()
                        login(account, psw)
                    }
                    R.id.rbt_login_email -> {
                        val email = editLoginEmail.text.toString().trim()
                        // Only email input is checked for format on the device. A bad address
                        // resets the HUD and the button itself, because login is never called.
                        if (!UsefullUtils.isEmial(email)) {
                            ToastUtil.shortErrTips(getString(R.string.login_err_email_format))
                            dismissHUMProgress()
                            btnLogin.isEnabled = true
                            return
                        }
                        val psw = editPassword.text.toString().trim()
                        login(email, psw)
                    }
                }
            }
            R.id.txt_forget_password -> {
                when (rgpLoginFunSelector.checkedRadioButtonId) {
                    R.id.rbt_login_phone -> {
                        openActivity(ForgetPhonePasswordActivity::class.java)
                    }
                    R.id.rbt_login_email -> {
                        openActivity(ForgetEmailPasswordActivity::class.java)
                    }
                }
            }
        }
    }

    /**
     * The button is enabled only when both the active account field and the password are non-empty
     * after trimming. For example, a password of "   " keeps it disabled.
     */
    override fun afterTextChanged(s: Editable?) {
        when (rgpLoginFunSelector.checkedRadioButtonId) {
            R.id.rbt_login_phone -> {
                btnLogin.isEnabled = !TextUtils.isEmpty(editLoginPhone.text.toString().trim()) &&
                        !TextUtils.isEmpty(editPassword.text.toString().trim())
            }
            R.id.rbt_login_email -> {
                btnLogin.isEnabled = !TextUtils.isEmpty(editLoginEmail.text.toString().trim()) &&
                        !TextUtils.isEmpty(editPassword.text.toString().trim())
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Lowers the alpha to 0.5 while a finger is down and sets it back on up or cancel. The
     * listener returns false so the normal click handling still runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.alpha = 0.5f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.alpha = 1.0f
            }
        }
        return false
    }

    /**
     * These two overrides only log, then pass the work to the base class.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        MyApplication.getLogger().d("onRestoreInstanceState")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        MyApplication.getLogger().d("onSaveInstanceState")
        super.onSaveInstanceState(outState)
    }


    //登录
    fun login(loginAccount: String, password: String) {
        // The callback runs after the request completes and uses this activity's views, so it
        // expects the activity to still be showing.
        HttpManage.getHttpManage().doLogin(
            MyApplication.getMyApplication(),
            loginAccount,
            password,
            object : HttpManage.ResultCallback<String>() {
                // Any request failure logs the code and message when they are present, then undoes
                // the HUD and button state and shows a generic failure toast.
                override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                    if (error == null) {
                        MyApplication.getLogger().e("login fail")
                    } else {
                        MyApplication.getLogger().e("login fail code:${error.code}\tmessage${error.msg}")
                    }
                    dismissHUMProgress()
                    btnLogin.isEnabled = true
                    ToastUtil.shortErrTips(getString(R.string.login_err_login_fail))
                }

                // The HUD is dismissed before the body is parsed, so every path below starts with
                // it already hidden.
                override fun onSuccess(code: Int, response: String?) {
                    MyApplication.getLogger().e("login succeed")
                    dismissHUMProgress()
                    try {
                        val jsonObject = JSONObject(response)
                        // A body with "code" other than 200 is treated as a failure. For example,
                        // {"code":401} shows the failure text plus the mapped code, re-enables the
                        // button, and returns before anything is saved. A body without "code" is
                        // accepted.
                        if(jsonObject.has("code")){
                            val errcode = jsonObject.getInt("code")
                            if(errcode!=200) {
                                btnLogin.isEnabled = true
                                ToastUtil.shortErrTips(
                                    getString(R.string.login_err_login_fail) + "\t" + UsefullUtils.httpErrCodeToString(
                                        errcode
                                    )
                                )
                                return
                            }
                        }
                        if(jsonObject.has("data")){
                            val data = jsonObject.getJSONObject("data")
                            if(data.has("nick_name")){
                                MyApplication.getMyApplication().userNickname=data.getString("nick_name")
                            }
                            if (data.has("customerId")) {
                                MyApplication.getMyApplication().customerId = data.getString("customerId")
                            }
                            // The token and the time it was received are stored together, so later
                            // token-age checks measure from this login.
                            if (data.has("access_token")) {
                                //保存当前获取到的accessToken
                                MyApplication.getMyApplication().access_token = data.getString("access_token")
                                //保存accessToken获取的时间
                                MyApplication.getMyApplication().refreshTokenTime = System.currentTimeMillis()
                            }
                            if (data.has("customerUserId")) {
                                //保存获取到的用户id
                                MyApplication.getMyApplication().customerUserId = data.getString("customerUserId")
                            }
                        }
                    } catch (e: Exception) {
                        // A parse error is only logged; execution goes on to save the account and
                        // open MainActivity anyway.
                        MyApplication.getLogger().e(e)
                    }
                    // Only one of phone or email is kept in Hawk, and the other key is deleted, so
                    // onResume picks the same mode the next time.
                    when (rgpLoginFunSelector.checkedRadioButtonId) {
                        R.id.rbt_login_phone -> {
                            MyApplication.getMyApplication().phoneNum = editLoginPhone.text.toString().trim()
                            Hawk.delete("email")
                            Hawk.put("phone", editLoginPhone.text.toString().trim())
                            Hawk.put("password", editPassword.text.toString().trim())
                        }
                        R.id.rbt_login_email -> {
                            MyApplication.getMyApplication().email = editLoginEmail.getText().toString().trim()
                            Hawk.delete("phone")
                            Hawk.put("email", editLoginEmail.getText().toString().trim())
                            Hawk.put("password", editPassword.text.toString().trim())
                        }
                    }
                    // After login, the user info and token requests run. The push registration
                    // call runs only when MyApplication already has a push token.
                    HttpManage.getHttpManage().onGetUserInfo(null)
                    HttpManage.getHttpManage().lorrenoTokenGet(MyApplication.getMyApplication())
                    if(!TextUtils.isEmpty(MyApplication.getMyApplication().tPushToken)) {
                        HttpManage.getHttpManage().onRegisterTpush()
                    }
                    // Finishing removes the login screen from the back stack, so the back button
                    // from MainActivity does not return here.
                    openActivity(MainActivity::class.java)
                    finish()
                }
            }
        )
    }
}
