package com.calrezo.SmartFire.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.calrezo.SmartFire.MyApplication

/**
 * 短提示（任何线程都可调用）
 */
object ToastUtil {

    private val handler = Handler(Looper.getMainLooper())

    fun shortErrTips(msg: String) = show(msg)

    fun shortInfoTips(msg: String) = show(msg)

    fun shortSucceedTips(msg: String) = show(msg)

    private fun show(msg: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.myApplication, msg, Toast.LENGTH_SHORT).show()
        } else {
            handler.post { Toast.makeText(MyApplication.myApplication, msg, Toast.LENGTH_SHORT).show() }
        }
    }
}
