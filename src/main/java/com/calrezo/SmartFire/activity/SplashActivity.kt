/*
 * Decides where the app starts. After applying the saved language, it sends the user to
 * LoginActivity unless the privacy policy setting is "on" and a stored account and password exist;
 * in that case it logs in silently. A successful login copies the returned user fields into
 * MyApplication, starts follow-up requests and opens MainActivity. A login error or a non-200 body
 * code opens LoginActivity instead. Each of these paths finishes this activity after starting the
 * next screen.
 */
package com.calrezo.SmartFire.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager

import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.AppLanguageUtils
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil
import com.orhanobut.hawk.Hawk

import org.apache.http.Header
import org.json.JSONObject

/**
 * Extends the push SDK's popup activity. onSysNoticeOpened is left empty here.
 */
class SplashActivity : AndroidPopupActivity() {
    override fun onSysNoticeOpened(title: String?, summary: String?, extMap: MutableMap<String, String>?) {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is applied before setContentView, so the layout inflates with the chosen
        // locale.
        onLanguageChange()
        setContentView(R.layout.activity_splash)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        StatusBarUtil.setTranslucent(this, 0)
    }

    override fun onResume() {
        super.onResume()
        // Checked in onResume, so the decision runs whenever the screen comes to the front. Any
        // value other than "on", including the default "off", leads to the login screen.
        if("on" != UsefullUtils.getSavedSetting(this,"privacy_policy","off")){
            openActivity(LoginActivity::class.java)
            finish()
            return
        }
        // A stored phone number takes priority. Email is used only when no phone is stored, and
        // the chosen value is recorded on MyApplication as a phone number or an email accordingly.
        // Example: phone "" with an email stored leads to setEmail and a login with that email.
        var account = Hawk.get("phone", "")
        val pwd = Hawk.get("password", "")
        if(TextUtils.isEmpty(account)){
            account = Hawk.get("email","")
            MyApplication.getMyApplication().setEmail(account)
        }else{
            MyApplication.getMyApplication().setPhoneNum(account)
        }
        // If either the account or the password is missing, the user must log in manually.
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd))
        {
            openActivity(LoginActivity::class.java)
            finish()
        }else{
            login(account, pwd)
        }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun login(loginAccount: String, password: String) {
        HttpManage.getHttpManage().doLogin(
            MyApplication.getMyApplication(),
            loginAccount,
            password,
            object : HttpManage.ResultCallback<String>() {
                override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                    // error may be null; the failure is logged either way before falling back to
                    // the login screen.
                    if (error == null) {
                        MyApplication.getLogger().e("login fail")
                    } else {
                        MyApplication.getLogger().e(
                            "login fail code:" + error.getCode()
                                    + "\tmessage" + error.getMsg()
                        )
                    }
                    openActivity(LoginActivity::class.java)
                    finish()
                }

                // serCode is the HTTP status, but the "code" field in the body decides the
                // outcome. Only an explicit non-200 "code" returns to login; a body without "code"
                // proceeds.
                override fun onSuccess(serCode: Int, response: String?) {
                    MyApplication.getLogger().e("login succeed")
                    try {
                        val jb = JSONObject(response)
                        if (jb.has("code")) {
                            val code = jb.getInt("code")
                            if (code != 200) {
                                openActivity(LoginActivity::class.java)
                                finish()
                                return
                            }
                        }
                        if (jb.has("data")) {
                            val jbData = jb.getJSONObject("data")
                            if (jbData.has("nick_name")) {
                                MyApplication.getMyApplication()
                                    .setUserNickname(jbData.getString("nick_name"))
                            }
                            if (jbData.has("customerId")) {
                                MyApplication.getMyApplication()
                                    .setCustomerId(jbData.getString("customerId"))
                            }
                            if (jbData.has("access_token")) {
                                MyApplication.getMyApplication()
                                    .setAccess_token(jbData.getString("access_token"))
                                // Records when the token was received, alongside the token itself.
                                MyApplication.getMyApplication().refreshTokenTime = (System.currentTimeMillis())
                            }
                            if (jbData.has("customerUserId")) {
                                MyApplication.getMyApplication()
                                    .setCustomerUserId(jbData.getString("customerUserId"))
                            }
                        }
                    } catch (e: Exception) {
                        MyApplication.getLogger().e(e)
                    }

                    // Follow-up requests are fired without waiting for their results. Push
                    // registration runs only if a push token already exists.
                    HttpManage.getHttpManage().onGetUserInfo(null)
                    HttpManage.getHttpManage().lorrenoTokenGet(MyApplication.getMyApplication())
                    if (!TextUtils.isEmpty(MyApplication.getMyApplication().tPushToken)) {
                        HttpManage.getHttpManage().onRegisterTpush()
                    }
                    openActivity(MainActivity::class.java)
                    finish()
                }

            })
    }

    /**
     * Logs the target class name, then starts it without extras.
     */
    fun openActivity(cls: Class<*>) {
        MyApplication.getLogger().e(javaClass.simpleName, "openActivity：：" + cls.simpleName)
        openActivity(cls, null)
    }


    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        if (bundle != null)
            intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Wraps the base context with the saved language, so resources resolve in that locale from the
     * start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            AppLanguageUtils.attachBaseContext(
                newBase,
                AppLanguageUtils.getAppLanguage(newBase)
            )
        )
    }

    /**
     * Maps the saved language to a supported one and applies it to this activity.
     */
    private fun onLanguageChange() {
        val language =
            AppLanguageUtils.getSupportLanguage(AppLanguageUtils.getAppLanguage(this@SplashActivity))
        AppLanguageUtils.changeAppLanguage(this@SplashActivity, language)
    }


}
