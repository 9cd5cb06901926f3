/*
 * A screen for entering phone, SMS and email push counts for a Member, received as JSON in the
 * "member_json" extra. The confirm button in the title bar sends the counts through HttpManage.
 * onCreate parses the member and closes the screen when the parse gives null. onClick reads the
 * three fields, shows a progress HUD and posts the request. Its callbacks dismiss the HUD, then
 * either show a success toast and finish, or show an error text picked from the result code.
 * onTouch shrinks the button slightly while it is pressed.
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

/**
 * 分发推送次数页
 */

class DistributionPushTimesActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Set from the "member_json" extra in onCreate. When it stays null the screen finishes there,
     * and onClick reads its id with !!.
     */
    private var member: Member? = null

    /**
     * These lazy lookups run on first access, so they must not be read before setContentLayout in
     * onCreate has inflated the layout.
     */
    private val editPhonePushTimes: EditText by lazy {
        findViewById<EditText>(R.id.edit_phone_push_times)
    }

    private val editSmsPushTimes: EditText by lazy {
        findViewById<EditText>(R.id.edit_sms_push_times)
    }

    private val editEmailBoxPushTimes: EditText by lazy {
        findViewById<EditText>(R.id.edit_emailbox_push_times)
    }

    /**
     * The title bar's right text view, used here as the confirm button. Both its click and touch
     * listeners are this activity.
     */
    private val txtRight: TextView by lazy {
        findViewById<TextView>(R.id.title_tv_Right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_distribution_push_times)
        showHeadView(true)
        setTitle(getString(R.string.permission_distribution_push_times))
        txtRight.setText(R.string.confirm)
        txtRight.visibility = View.VISIBLE
        txtRight.setTextColor(resources.getColor(R.color.color_1bd8a7))
        txtRight.setOnClickListener(this)
        txtRight.setOnTouchListener(this)
        member = UsefullUtils.getModelFromJSONStr(intent.getStringExtra("member_json"), Member::class.java)
        // On a null member the screen shows a state-error toast and closes, because the request in
        // onClick needs member.id.
        member ?: run {
            ToastUtil.shortInfoTips(getString(R.string.ERR_State_error))
            finish()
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

    override fun onClick(view: View?) {
        view ?: return
        // A false result from judgeClick for this view id means a repeated fast click, which is
        // only logged and dropped.
        if (!UsefullUtils.judgeClick(view.id)) {
            MyApplication.logger.d("点击过快")
            return
        }
        if (view.id == R.id.title_tv_Right) {
            val phonePushTimes = editPhonePushTimes.text.toString()
            val smsPushTimes = editSmsPushTimes.text.toString()
            val emailPushTimes = editEmailBoxPushTimes.text.toString()

            // When all three fields are empty there is nothing to send, so the screen closes with
            // no request. If any field has text, all three strings go out as typed, empty ones
            // included.
            if (TextUtils.isEmpty(phonePushTimes) &&
                    TextUtils.isEmpty(smsPushTimes) &&
                    TextUtils.isEmpty(emailPushTimes)) {
                finish()
                return
            }

            // The HUD is shown before the request, and both onSuccess and onError dismiss it
            // first.
            showHUDProgress()
            HttpManage.getHttpManage().setDistributionPushTimes(
                    this,
                    member!!.id,
                    phonePushTimes,
                    smsPushTimes,
                    emailPushTimes,
                    object : HttpManage.ResultCallback<String>() {
                        override fun onSuccess(code: Int, response: String?) {
                            dismissHUMProgress()
                            MyApplication.logger.d("code:$code\tresponse:$response")
                            // If the body fails to parse or has no "code", the exception is only
                            // logged. No toast appears and the screen stays open.
                            try {
                                val json = JSONObject(response)
                                val resultCode = json.getInt("code")
                                // Only 200 counts as success. Any other code, for example 500,
                                // goes to httpErrCodeToString with the generic failure text as the
                                // fallback message.
                                if (resultCode == 200) {
                                    ToastUtil.shortSucceedTips(getString(R.string.tips_distribution_push_times_succeed))
                                    finish()
                                } else {
                                    ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(resultCode,
                                            getString(R.string.tips_distribution_push_times_fail)))
                                }
                            } catch (ex: Exception) {
                                MyApplication.logger.e(ex)
                            }
                        }

                        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                            dismissHUMProgress()
                            // A null error carries no code to map, so the generic failure text is
                            // shown.
                            if (error == null) {
                                ToastUtil.shortErrTips(getString(R.string.tips_distribution_push_times_fail))
                            } else {
                                MyApplication.logger.e("code:${error.code}\tmsg:${error.msg}")
                                ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(error.code,
                                        getString(R.string.tips_distribution_push_times_fail)))
                            }
                        }
                    }
            )
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if(view == null || event == null) {
            return false
        }
        // DOWN scales the view to 95%. UP, CANCEL and every other action, MOVE included, restore
        // full size. Returning false leaves the event unconsumed, so onClick still fires.
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.scaleX = 0.95F
                view.scaleY = 0.95F
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP-> {
                view.scaleX = 1F
                view.scaleY = 1F
            }
            else -> {
                view.scaleX = 1F
                view.scaleY = 1F
            }
        }
        return false
    }
}
