package com.calrezo.SmartFire.utils

import android.content.Context
import android.widget.Toast

/**
 * 生成提示（由调用者 show）
 */
object Toasty {

    fun error(context: Context, text: CharSequence): Toast? = Toast.makeText(context, text, Toast.LENGTH_SHORT)

    fun normal(context: Context, text: CharSequence): Toast? = Toast.makeText(context, text, Toast.LENGTH_SHORT)
}
