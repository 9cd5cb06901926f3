/*
 * A settings screen whose rows either save a local on/off setting or change a push-channel status
 * on the server, with some rows hidden by package name, language, role or server host. onCreate
 * wires every clickable row to onClick, and each text label forwards its click to its
 * ToggleButton, whose change then reaches onToggle. onResume sets the switches once from the local
 * settings and the shared MyApplication fields, and only then registers toggle listeners. Every
 * resume also calls getUserInfo, whose success path writes fresh values into MyApplication and
 * redraws the three push switches and counts. MyApplication.myApplication is the shared state read
 * and written throughout.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.widget.togglebutton.ToggleButton
import com.jaeger.library.StatusBarUtil
import com.tencent.bugly.beta.Beta
import org.apache.http.Header
import org.json.JSONObject

class SettingActivity: BaseActivity(), View.OnClickListener,
        ToggleButton.OnToggleChanged {
    /**
     * Each view is looked up lazily on first access, so none of these properties may be read
     * before setContentLayout runs in onCreate.
     */
    private val txtAutoUpdate by lazy { findViewById<View>(R.id.txt_auto_update) as TextView }
    private val toggleAutoUpdate by lazy { findViewById<View>(R.id.toggle_setting_au_update) as ToggleButton }
    private val containerCheckUpdate by lazy { findViewById<View>(R.id.btn_check_app_version) }
    private val txtSettingVoice by lazy { findViewById<View>(R.id.txt_setting_voice) as TextView }
    private val toggleSettingVoice by lazy { findViewById<View>(R.id.toggle_setting_voice) as ToggleButton }
    private val txtSettingVibration by lazy { findViewById<View>(R.id.txt_setting_vibration) as TextView }
    private val toggleSettingVibration by lazy { findViewById<View>(R.id.toggle_setting_vibration) as ToggleButton }
    private val containerMoreLanguages by lazy { findViewById<View>(R.id.btn_more_languages) }

    private val txtSettingAppPush by lazy { findViewById<View>(R.id.txt_setting_app_push) as TextView }
    private val toggleSettingAppPush by lazy { findViewById<View>(R.id.toggle_setting_app_push) as ToggleButton }

    private val txtSettingPhonePush by lazy { findViewById<View>(R.id.txt_setting_phone_push) as TextView }
    private val toggleSettingPhonePush by lazy { findViewById<View>(R.id.toggle_setting_phone_push) as ToggleButton }
    private val txtPhonePushNum by lazy { findViewById<View>(R.id.txt_phone_push_num) as TextView }

    private val txtSettingSmsPush by lazy { findViewById<View>(R.id.txt_setting_sms_push) as TextView }
    private val toggleSettingSmsPush by lazy { findViewById<View>(R.id.toggle_setting_sms_push) as ToggleButton }
    private val txtSmsPushNumber by lazy { findViewById<View>(R.id.txt_sms_push_num) as TextView }

    private val txtSettingMailPush by lazy { findViewById<View>(R.id.txt_setting_mail_push) as TextView }
    private val toggleSettingMailPush by lazy { findViewById<View>(R.id.toggle_setting_mail_push) as ToggleButton }
    private val txtMailPushNumber by lazy { findViewById<View>(R.id.txt_mail_push_num) as TextView }

    private val txtCurrentAppVersion by lazy { findViewById<View>(R.id.txt_current_app_version) as TextView }

    private val btnRecharge by lazy { findViewById<View>(R.id.btn_recharge) }
    private val morePushFunContainer by lazy { findViewById<View>(R.id.more_push_fun_container) }
    private val moreServer by lazy { findViewById<View>(R.id.btn_more_server) }

    private val containerAutoUpdate by lazy { findViewById<View>(R.id.container_auto_update) }
    private val txtUpdate by lazy { findViewById<View>(R.id.txt_update) as TextView }
    private val lineUnderAutoUpdate by lazy { findViewById<View>(R.id.line_under_auto_update) }

    private val btnTimezone by lazy { findViewById<View>(R.id.btn_timezone) }
    private val txtTimezone by lazy { findViewById<View>(R.id.txt_timezone) as TextView }
    private val dividerLineTimezone by lazy { findViewById<View>(R.id.divider_line_timezone) }

    private val btnNotDisturbPeriod by lazy { findViewById<View>(R.id.btn_not_disturb_period) }
    private val btnUserPushManager by lazy { findViewById<View>(R.id.btn_user_push_manager) }
    private val dividerUserPushManager by lazy { findViewById<View>(R.id.divider_user_push_manager) }

    /**
     * Stays true until the first onResume, so toggle setup and listener registration happen once
     * per activity instance, not on every return to the screen.
     */
    var notSet = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_setting)
        //设置界面title
        setTitle(getString(R.string.setting))

        // The version is a fixed literal formatted into the txt_current_app_version template, not
        // read from the package info.
        txtCurrentAppVersion.text = String.format(getString(R.string.txt_current_app_version), "V1.2.5.0")
        // Text labels are clickable here so that onClick can forward a tap on a label to the
        // matching ToggleButton.
        txtAutoUpdate.setOnClickListener(this)
        containerCheckUpdate.setOnClickListener(this)
        txtSettingVoice.setOnClickListener(this)
        txtSettingVibration.setOnClickListener(this)
        containerMoreLanguages.setOnClickListener(this)

        txtSettingAppPush.setOnClickListener(this)
        txtSettingPhonePush.setOnClickListener(this)
        txtSettingSmsPush.setOnClickListener(this)
        txtSettingMailPush.setOnClickListener(this)

        // A tap on a push count label takes two hops: onClick clicks the channel label, and that
        // label's own click then clicks its toggle.
        txtPhonePushNum.setOnClickListener(this)
        txtSmsPushNumber.setOnClickListener(this)
        txtMailPushNumber.setOnClickListener(this)

        btnRecharge.setOnClickListener(this)

        moreServer.setOnClickListener(this)

        btnTimezone.setOnClickListener(this)
        btnNotDisturbPeriod.setOnClickListener(this)
        btnUserPushManager.setOnClickListener(this)

        // The package name picks which extra rows show; a package not listed here keeps the
        // visibility set in the layout.
        when(packageName) {
            "com.calrezo.SmartFire.debug" -> {
                morePushFunContainer.visibility = View.GONE
            }
            "com.calrezo.SmartFire" -> {
                // On the main package, the extra push rows appear only when UsefullUtils.isZh
                // reports true for this context.
                if(UsefullUtils.isZh(this))
                    morePushFunContainer.visibility = View.VISIBLE
                else
                    morePushFunContainer.visibility = View.GONE
            }
            "com.allazo.SmartFire" -> {
                morePushFunContainer.visibility = View.GONE
                moreServer.visibility = View.GONE
            }
            "com.other.smartfire" -> {
                morePushFunContainer.visibility = View.GONE
            }
        }

        //隐藏自动更新
        containerCheckUpdate.visibility = View.GONE
        // These rows are hidden on every package, after the branch above, so no package choice can
        // bring them back.
        containerAutoUpdate.visibility = View.GONE
        txtUpdate.visibility = View.GONE
        lineUnderAutoUpdate.visibility = View.GONE

        // 仅角色为1的用户显示用户推送管理
        if (MyApplication.myApplication.role != Constant.MemberRole.CREATOR) {
            // Any role other than CREATOR loses both the row and its divider, so the button is
            // never left without its divider or the reverse.
            btnUserPushManager.visibility = View.GONE
            dividerUserPushManager.visibility = View.GONE
        }
    }

    /**
     * 设置状态栏颜色
     */
    override fun setStatusBar() {
        // The status bar takes the main_bg color, with 50 passed as the library's status bar
        // alpha.
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag first means later resumes skip setup and only refresh the counts, user
        // info and timezone row.
        if (notSet) {
            notSet = false
            //初始化开关状态
            if ("on" == UsefullUtils.getSetting("setting_auto_update", "on")) {
                toggleAutoUpdate.setToggleOn(true)
            }
            if ("on" == UsefullUtils.getSetting("setting_msg_voice", "on")) {
                toggleSettingVoice.setToggleOn(true)
            }
            if ("on" == UsefullUtils.getSetting("setting_msg_vibration", "on")) {
                toggleSettingVibration.setToggleOn(true)
            }
            if ("on" == UsefullUtils.getSetting("setting_msg_app_push", "on")) {
                toggleSettingAppPush.setToggleOn(true)
            }

            // Push channels use integer status, with 1 meaning on; these are the cached values
            // from before this resume's getUserInfo call returns.
            if (MyApplication.myApplication.pushPhoneStatus == 1)
                toggleSettingPhonePush.setToggleOn(true)

            if (MyApplication.myApplication.pushSmsStatus == 1)
                toggleSettingSmsPush.setToggleOn(true)

            if (MyApplication.myApplication.pushMailboxStatus == 1)
                toggleSettingMailPush.setToggleOn(true)

            //设置监听器
            toggleAutoUpdate.setOnToggleChanged(this)
            // Listeners are registered only after the setToggleOn calls above, so setting up the
            // starting state runs while this class has no listener attached.
            toggleSettingVoice.setOnToggleChanged(this)
            toggleSettingVibration.setOnToggleChanged(this)
            toggleSettingAppPush.setOnToggleChanged(this)

            toggleSettingPhonePush.setOnToggleChanged(this)
            toggleSettingSmsPush.setOnToggleChanged(this)
            toggleSettingMailPush.setOnToggleChanged(this)
        }

        // Counts are drawn at once from the cached fields; getUserInfo redraws them if the server
        // returns newer numbers.
        txtPhonePushNum.text = String.format(getString(R.string.txt_push_number), "${MyApplication.myApplication.pushPhoneNumber}")
        txtSmsPushNumber.text = String.format(getString(R.string.txt_push_number), "${MyApplication.myApplication.pushSmsNumber}")
        txtMailPushNumber.text = String.format(getString(R.string.txt_push_number), "${MyApplication.myApplication.pushMailboxNumber}")

        // A user info request is sent on every resume, not only the first.
        getUserInfo()

        // 仅此服务器显示时区设置
        val host = MyApplication.myApplication.host

        // The timezone row is shown only for this exact host; on any other host it keeps the
        // layout's visibility.
        if("sp.vendor.example" == host) {
            btnTimezone.visibility = View.VISIBLE
            dividerLineTimezone.visibility = View.VISIBLE
            // The stored timezone is joined straight after the literal "GMT", so the stored value
            // must carry any sign itself.
            txtTimezone.text = "GMT"+MyApplication.myApplication.timezone
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // A null view is ignored, since the when below needs its id.
        if(v==null) return
        when(v.id) {
            // The three count labels route to their channel labels, not directly to the toggles,
            // so the outcome matches a tap on the label.
            R.id.txt_mail_push_num -> {
                txtSettingMailPush.callOnClick()
            }
            R.id.txt_phone_push_num -> {
               txtSettingPhonePush.callOnClick()
            }
            R.id.txt_sms_push_num -> {
                txtSettingSmsPush.callOnClick()
            }


            R.id.txt_auto_update -> {
                toggleAutoUpdate.callOnClick()
            }
            R.id.btn_check_app_version -> {
                // Asks the Bugly Beta module to run an upgrade check.
                Beta.checkUpgrade()
            }
            R.id.txt_setting_voice -> {
                toggleSettingVoice.callOnClick()
            }
            R.id.txt_setting_vibration -> {
                toggleSettingVibration.callOnClick()
            }
            R.id.btn_more_languages -> { openActivity(MoreLanguageActivity::class.java) }

            R.id.txt_setting_phone_push -> {
                toggleSettingPhonePush.callOnClick()
            }
            R.id.txt_setting_sms_push -> {
                toggleSettingSmsPush.callOnClick()
            }
            R.id.txt_setting_mail_push -> {
                toggleSettingMailPush.callOnClick()
            }
            R.id.txt_setting_app_push -> {
                toggleSettingAppPush.callOnClick()
            }
            R.id.btn_recharge -> { openActivity(RechargeActivity::class.java) }
            R.id.btn_more_server -> { openActivity(MoreServerActivity::class.java) }
            R.id.btn_timezone -> {
                openActivity(TimezoneSettingActivity::class.java)
            }

            R.id.btn_not_disturb_period -> {
                // Both web-page rows open AddDeviceActivity with a page key under WEBVIEW_URL, and
                // that activity chooses what to load from the key.
                val bundle= Bundle()
                bundle.putString("WEBVIEW_URL", "not_disturb_period")
                openActivity(AddDeviceActivity::class.java, bundle)
            }

            R.id.btn_user_push_manager -> {
                val bundle= Bundle()
                bundle.putString("WEBVIEW_URL", "user_push_manager")
                openActivity(AddDeviceActivity::class.java, bundle)
            }
        }
    }


    /**
     * Local settings are stored as the strings "on"/"off" under the keys read in onResume. The
     * three push channels are instead sent to the server as 1/0. Shared state changes only on
     * success, and on error the switch is set back to its previous position.
     */
    override fun onToggle(view: View?, on: Boolean) {
        if(view == null) return
        val toggle = if(on) "on" else "off"

        when (view.id) {
            R.id.toggle_setting_au_update -> {
                UsefullUtils.saveSetting("setting_auto_update", toggle)
            }
            R.id.toggle_setting_voice -> {
                UsefullUtils.saveSetting("setting_msg_voice", toggle)
            }
            R.id.toggle_setting_vibration -> {
                UsefullUtils.saveSetting("setting_msg_vibration", toggle)
            }
            R.id.toggle_setting_phone_push -> {
                // For example, switching phone push on sends 1, and a later success stores 1 in
                // pushPhoneStatus, which the next onResume or getUserInfo redraw reads back as on.
                val pushPhoneStatus = if(on) 1 else 0
                HttpManage.httpManage.modifyUserPushPhoneStatus(this, pushPhoneStatus,
                    object : HttpManage.ResultCallback<String>() {
                        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                            // On failure the switch is set to !on, returning it to the state the
                            // server still holds, and MyApplication is left unchanged.
                            ToastUtil.shortErrTips(getString(R.string.txt_setting_fail))
                            (view as ToggleButton).setToggleOn(!on)
                        }

                        override fun onSuccess(code: Int, response: String?) {
                            // The shared status is updated only after the server confirms, so the
                            // cached value never runs ahead of the server.
                            MyApplication.myApplication.pushPhoneStatus = pushPhoneStatus
                            ToastUtil.shortSucceedTips(getString(R.string.txt_setting_succeed))
                        }
                    })
            }
            R.id.toggle_setting_sms_push -> {
                val pushSmsStatus = if(on) 1 else 0
                // Same request-then-confirm pattern as phone push, using pushSmsStatus.
                HttpManage.httpManage.modifyUserPushSmsStatus(this, pushSmsStatus,
                    object : HttpManage.ResultCallback<String>() {
                        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                            ToastUtil.shortErrTips(getString(R.string.txt_setting_fail))
                            (view as ToggleButton).setToggleOn(!on)
                        }

                        override fun onSuccess(code: Int, response: String?) {
                            // The confirmed SMS status is cached only here.
                            MyApplication.myApplication.pushSmsStatus = pushSmsStatus
                            ToastUtil.shortSucceedTips(getString(R.string.txt_setting_succeed))
                        }
                    })
            }
            R.id.toggle_setting_mail_push -> {
                val pushMailboxStatus = if(on) 1 else 0
                // Same request-then-confirm pattern, using pushMailboxStatus.
                HttpManage.httpManage.modifyUserPushMailboxStatus(this, pushMailboxStatus,
                    object : HttpManage.ResultCallback<String>() {
                        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                            // On error the mail switch is set back to !on.
                            ToastUtil.shortErrTips(getString(R.string.txt_setting_fail))
                            (view as ToggleButton).setToggleOn(!on)
                        }

                        override fun onSuccess(code: Int, response: String?) {
                            MyApplication.myApplication.pushMailboxStatus = pushMailboxStatus
                            ToastUtil.shortSucceedTips(getString(R.string.txt_setting_succeed))
                        }
                    })
            }
            R.id.toggle_setting_app_push -> {
                // App push is saved locally before the register or unregister call, and this
                // branch has no rollback step.
                UsefullUtils.saveSetting("setting_msg_app_push", toggle)
                if(on) {
                    HttpManage.httpManage.onRegisterTpush()
                } else {
                    HttpManage.httpManage.unRegisterTpush()
                }
            }
        }
    }

    /**
     * Fetches the user profile and copies any fields present into MyApplication. It then redraws
     * the three push switches and their counts, so the screen shows the server's values after the
     * cached ones drawn in onResume.
     */
    fun getUserInfo() {
        HttpManage.httpManage.onGetUserInfo(object : HttpManage.ResultCallback<String>() {
            override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                // A failed request is only logged; no switch or label changes.
                if(error == null) MyApplication.logger.e("get user info fail")
                else MyApplication.logger.e("get user info fail code:${error.code}\tmessage:${error.msg}")
            }

            override fun onSuccess(code: Int, response: String?) {
                MyApplication.logger.e("code:${code}\tresponse:${response}")
                try {
                    // A malformed body throws here and goes to the catch below before any field is
                    // written.
                    val json = JSONObject(response)
                    // A body with no "code" key is treated as success; any code other than 200
                    // logs the mapped message and returns before any state or UI changes.
                    if(json.has("code")) {
                        val resultCode = json.getInt("code")
                        if(resultCode!=200) {
                            MyApplication.logger.e("get user info fail code:${resultCode}\tmessage:${UsefullUtils.httpErrCodeToString(resultCode)}")
                            return
                        }
                    }
                    // Each field is copied only when its key is present, so an absent key keeps
                    // the previous MyApplication value. A wrong type makes getString or getInt
                    // throw, leaving the fields written before it in place and skipping the
                    // redraw.
                    if(json.has("data")) {
                        val data = json.getJSONObject("data")
                        if(data.has("mailbox")) {
                            MyApplication.myApplication.email = data.getString("mailbox")
                        }
                        if(data.has("mobilePhone")) {
                            MyApplication.myApplication.phoneNum = data.getString("mobilePhone")
                        }
                        if(data.has("customersUserAttribute")) {
                            MyApplication.myApplication.customersUserAttribute = data.getString("customersUserAttribute")
                        }
                        if(data.has("pushPhoneStatus")) {
                            // This status feeds both the redraw below and the next onToggle
                            // comparison, since 1 is the only value shown as on.
                            MyApplication.myApplication.pushPhoneStatus = data.getInt("pushPhoneStatus")
                        }

                        if(data.has("pushPhoneNumber")) {
                            MyApplication.myApplication.pushPhoneNumber = data.getInt("pushPhoneNumber")
                        }


                        if(data.has("pushMailboxStatus")) {
                            MyApplication.myApplication.pushMailboxStatus = data.getInt("pushMailboxStatus")
                        }

                        if(data.has("pushMailboxNumber")) {
                            MyApplication.myApplication.pushMailboxNumber = data.getInt("pushMailboxNumber")
                        }


                        if(data.has("pushSmsStatus")) {
                            MyApplication.myApplication.pushSmsStatus = data.getInt("pushSmsStatus")
                        }

                        if(data.has("pushSmsNumber")) {
                            MyApplication.myApplication.pushSmsNumber = data.getInt("pushSmsNumber")
                        }

                        if(data.has("customerManagementCustom")) {
                            // The nickname sits one level down, inside the
                            // customerManagementCustom object.
                            val customJson = data.getJSONObject("customerManagementCustom")
                            if(customJson.has("nickName")) {
                                MyApplication.myApplication.nickName = customJson.getString("nickName")
                            }
                        }
                    }

                    // the switches show what the cloud holds now
                    toggleSettingPhonePush.setToggleOn(MyApplication.myApplication.pushPhoneStatus == 1)
                    toggleSettingSmsPush.setToggleOn(MyApplication.myApplication.pushSmsStatus == 1)
                    toggleSettingMailPush.setToggleOn(MyApplication.myApplication.pushMailboxStatus == 1)
                    // Counts are formatted from the fields just updated; for example, a
                    // pushPhoneNumber of 3 is inserted as "3" into the txt_push_number template.
                    txtPhonePushNum.text = "${String.format(getString(R.string.txt_push_number), "${MyApplication.myApplication.pushPhoneNumber}")}"
                    txtSmsPushNumber.text = "${String.format(getString(R.string.txt_push_number), "${MyApplication.myApplication.pushSmsNumber}")}"
                    txtMailPushNumber.text = "${String.format(getString(R.string.txt_push_number), "${MyApplication.myApplication.pushMailboxNumber}")}"

                } catch (e: Exception) {
                    // Any parse or view exception is logged, and the redraw is skipped for this
                    // response.
                    MyApplication.logger.e(e)
                }
            }
        })
    }
}
