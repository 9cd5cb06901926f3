/*
 * Shows a consent dialog: a checkbox, agree and decline buttons, and a line of text with two
 * tappable links to the service agreement and the privacy policy. onViewCreated binds the views,
 * builds the linked text from four string resources and wires the buttons. Every button tap goes
 * through one onClick, which first throttles taps and then branches on view id. Declining signs
 * the user out: it unsubscribes MQTT topics, clears stored credentials, closes activities, stops
 * the service and dismisses. Agreeing needs the box ticked, then stores the consent flag, starts
 * third-party SDK setup and dismisses.
 */
package com.calrezo.SmartFire.dialogFragment

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.AddDeviceActivity
import com.calrezo.SmartFire.emq.net.MQTTManager
import com.calrezo.SmartFire.utils.EMQUtils
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.widget.swipeback.CloseActivityClass
import com.orhanobut.hawk.Hawk

/**
 * Acts as its own View.OnClickListener, so one onClick serves both buttons and tells them apart by
 * view id.
 */
class PrivacyPolicyFragment : BaseDialogFragment(), View.OnClickListener {

    /**
     * These lateinit views are assigned only in onViewCreated, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var txtTitle: TextView
    private lateinit var txtContent: TextView
    private lateinit var txtPrivacyPolicy: TextView
    private lateinit var txtCancel: TextView
    private lateinit var txtConfirm: TextView
    /**
     * Only the confirm branch reads its checked state.
     */
    private lateinit var cbxAgree: CheckBox

    override fun getDialogLayout(): Int {
        return R.layout.fragment_privacy_policy
    }

    override fun getTheme(): Int {
        return R.style.choose_gateway_dialog_fragment
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtTitle = view.findViewById(R.id.txt_title)
        txtContent = view.findViewById(R.id.txt_content)
        txtPrivacyPolicy = view.findViewById(R.id.txt_privacy_policy)
        txtCancel = view.findViewById(R.id.txt_cancel)
        txtConfirm = view.findViewById(R.id.txt_confirm)
        cbxAgree = view.findViewById(R.id.cbx_agree)


        // The pieces are joined with no separators, so any spacing must already be inside the
        // string resources.
        val mReadAgree = getString(R.string.txt_read_agree)
        val mServiceAgreement = getString(R.string.txt_calrezo_service_agreement)
        val mPrivacyPolicy = getString(R.string.txt_calrezo_privacy_policy)
        val mAnd = getString(R.string.txt_and)
        val content = "$mReadAgree$mServiceAgreement$mAnd$mPrivacyPolicy"
        val spannableString = SpannableString(content)
        // The span offsets rely on content joining the four strings in exactly this order. The
        // service-agreement link covers [mReadAgree.length, mReadAgree.length +
        // mServiceAgreement.length), so lengths 6 and 8 give [6, 14).
        spannableString.setSpan(object : ClickableSpan() {
            // context!! throws if the fragment is detached when the link is tapped.
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("WEBVIEW_URL", "service_agreement")
                val intent = Intent(context, AddDeviceActivity::class.java)
                intent.putExtras(bundle)
                context!!.startActivity(intent)
            }

            // Replaces the default link look (link color, underline) with a fixed color and no
            // underline each time the span is drawn.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.color_0780fb)
                ds.isUnderlineText = false
            }
        }, mReadAgree.length, mReadAgree.length + mServiceAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The privacy link is measured back from the end because mAnd sits between the two links.
        spannableString.setSpan(object : ClickableSpan() {
            // Same as the first link but passes the key "privacy_policy" under WEBVIEW_URL.
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("WEBVIEW_URL", "privacy_policy")
                val intent = Intent(context, AddDeviceActivity::class.java)
                intent.putExtras(bundle)
                context!!.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.color_0780fb)
                ds.isUnderlineText = false
            }
        }, content.length - mPrivacyPolicy.length, content.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        txtPrivacyPolicy.text = spannableString
        // Without LinkMovementMethod the TextView never routes taps to ClickableSpan.onClick, so
        // both links would do nothing.
        txtPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()

        // These labels are set in code, so they replace any text the layout gives the buttons.
        txtConfirm.setText(R.string.txt_me_agree)
        txtCancel.setText(R.string.txt_me_not_agree)

        txtCancel.setOnClickListener(this)
        txtConfirm.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view is ignored, so none of the branches below runs.
        if(v == null){
            return
        }
        val id = v.id
        // When judgeClick rejects the tap for this id, the tap is only logged and nothing else
        // runs.
        if (!UsefullUtils.judgeClick(id)) {
            MyApplication.logger.d("点击过快")
        } else {
            when (id) {
                R.id.txt_cancel -> {// 取消
                    // If no client is registered under the generated id, unsubscribing is skipped,
                    // but the rest of the sign-out still runs.
                    val emqttClient = MQTTManager.getInstance().getClient(EMQUtils.generateId())
                    if (emqttClient != null){ //取消订阅Emq
                        MQTTManager.getInstance().unsubscribe(emqttClient, EMQUtils.getTopicAlarm())
                        MQTTManager.getInstance().unsubscribe(emqttClient, EMQUtils.getTopicMessage())
                    }

                    // 删除账号保存的信息
                    Hawk.delete("password")
                    // The user fields on the shared application object are set to empty strings,
                    // not null.
                    MyApplication.myApplication.customerUserId = ""
                    MyApplication.myApplication.customersUserAttribute = ""
                    MyApplication.myApplication.phoneNum = ""
                    MyApplication.myApplication.email = ""

                    // Closing activities and stopping the service both need a current activity. If
                    // there is none, only the stored data is cleared before dismiss.
                    val currentActivity = MyApplication.myApplication.currentActivity
                    if (currentActivity != null) {
                        // 退出所有的Activity
                        CloseActivityClass.exitClient()
                        try {
                            // The service class is looked up by name built from packageName. If no
                            // such class exists, the exception is only logged and dismiss still
                            // runs.
                            val intent = Intent(currentActivity, Class.forName(MyApplication.myApplication.packageName + ".SmartFireService"))
                            currentActivity.stopService(intent)
                        } catch (e: Exception) {
                            MyApplication.logger.e(e)
                        }
                    }
                    // Dismisses after the cleanup whether or not a current activity existed.
                    dismiss()
                }
                R.id.txt_confirm -> {// 确认
                    if (!cbxAgree.isChecked) {
                        // An unticked box only shows a tip. The dialog stays open and no setting
                        // is saved.
                        ToastUtil.shortInfoTips(getString(R.string.tip_read_agree_policy))
                    } else {
                        // 保存已同意隐私政策标识
                        UsefullUtils.saveSetting(MyApplication.myApplication, "privacy_policy", "on")
                        // 进行第三方SDK的初始化
                        MyApplication.myApplication.initThirdPartySDK()
                        // Closes only after the consent flag is stored and SDK initialization has
                        // returned.
                        dismiss()
                    }
                }
                R.id.txt_privacy_policy -> {// 隐私政策
                    val bundle = Bundle()
                    bundle.putString("WEBVIEW_URL", "privacy_policy")
                    val intent = Intent(context, AddDeviceActivity::class.java)
                    intent.putExtras(bundle)
                    context!!.startActivity(intent)
                }
            }
        }
    }
}
