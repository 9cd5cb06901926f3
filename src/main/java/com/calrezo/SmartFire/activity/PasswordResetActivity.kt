/*
 * Lets the user change their password through three fields: the old password, the new one, and a
 * confirmation. Every edit in any of the fields re-checks whether the submit button is enabled. A
 * click on submit requires the two new entries to match, then hands the old and new values to
 * HttpManage. A JSON reply whose "code" is 200 deletes the stored "password" entry in Hawk and
 * calls reLogin. Every other outcome shows the failure toast.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil
import com.orhanobut.hawk.Hawk
import org.apache.http.Header
import org.json.JSONObject

class PasswordResetActivity : BaseActivity(), View.OnClickListener, TextWatcher {

    /**
     * These views are looked up on first access, so they must not be read before setContentLayout
     * in onCreate has set the layout.
     */
    private val editPasswordOld: EditText by lazy { findViewById(R.id.edit_password_old) as EditText }
    private val editPasswordNew1: EditText by lazy { findViewById(R.id.edit_password_new_1) as EditText }
    private val editPasswordNew2: EditText by lazy { findViewById(R.id.edit_password_new_2) as EditText }
    private val btnSubmit: Button by lazy { findViewById(R.id.btn_submit) as Button }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_password_reset)
        showHeadView(true)
        showReturnView(true)
        showTitleView(true)
        setTitle(getString(R.string.reset_password_tittle))

        // The same watcher is registered on all three fields, so editing any of them recomputes
        // the button state in afterTextChanged.
        editPasswordOld.addTextChangedListener(this)
        editPasswordNew1.addTextChangedListener(this)
        editPasswordNew2.addTextChangedListener(this)
        btnSubmit.setOnClickListener(this)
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
        if (v == null) {
            return
        }
        // judgeClick screens repeated taps by view id, and a rejected tap is only logged, so a
        // quick double tap sends one reset request rather than two.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.logger.d("点击过快")
            return
        }
        if (v.id == R.id.btn_submit) {
            // Only the two new entries are compared, by exact string equality, so "abc" and "abc "
            // count as a mismatch. The old password is not checked before sending.
            if (editPasswordNew1.text.toString() == editPasswordNew2.text.toString()) {
                passwordReset(editPasswordOld.text.toString(), editPasswordNew1.text.toString())
            } else {
                ToastUtil.shortErrTips(getString(R.string.tips_password_reset_1))
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // The button is enabled only when all three fields are non-empty. For example, old "a",
        // new "b" and confirm "" leaves it disabled.
        btnSubmit.isEnabled = !TextUtils.isEmpty(editPasswordOld.text.toString())
                && !TextUtils.isEmpty(editPasswordNew1.text.toString())
                && !TextUtils.isEmpty(editPasswordNew2.text.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }


    private fun passwordReset(passwordOld: String, passwordNew: String) {
        HttpManage.getHttpManage().onPasswordReset(MyApplication.myApplication, passwordOld, passwordNew, object : HttpManage.ResultCallback<String>() {
            // Error details are logged when present, and the failure toast is shown whether or not
            // they are.
            public override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                error?.let {
                    MyApplication.logger.e("code:${error.code}\tmsg:${error.msg}")
                }
                ToastUtil.shortErrTips(getString(R.string.tips_password_reset_fail))
            }

            public override fun onSuccess(code: Int, response: String?) {
                MyApplication.logger.e("code:$code\tresponse:$response")
                try {
                    // A body that cannot be parsed throws, is logged by the catch, and falls
                    // through to the final failure toast.
                    val jsonObject = JSONObject(response)
                    // The method returns early only when the reply carries "code". A reply without
                    // it also ends at the failure toast below.
                    if (jsonObject.has("code")) {
                        if (jsonObject.getInt("code") == 200) {
                            ToastUtil.shortSucceedTips(getString(R.string.tips_password_reset_succeed))
                            Hawk.delete("password")
                            MyApplication.myApplication.reLogin()
                        } else {
                            ToastUtil.shortErrTips(getString(R.string.tips_password_reset_fail))
                        }
                        return
                    }
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                }
                ToastUtil.shortErrTips(getString(R.string.tips_password_reset_fail))
            }
        })
    }

}
