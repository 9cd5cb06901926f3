/*
 * Caps an EditText's trimmed content at maxLen UTF-8 bytes, cutting whole code points from the end
 * until it fits and writing the result back with the cursor at the end. The field is held only
 * weakly, so the watcher does not keep the view alive. If the field is gone, get() returns null
 * and the resulting exception is just logged.
 */
package com.calrezo.SmartFire.callback

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import com.calrezo.SmartFire.MyApplication

import java.lang.ref.WeakReference

// 自定义一个TextWather，里面持有要操作的editText的引用
class MyTextWatcher(et: EditText,
                    private val maxLen: Int) : TextWatcher {
    private var et: WeakReference<EditText>

    init {
        this.et = WeakReference(et)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        MyApplication.logger.d("---->beforeTextChanged : start = $start count = $count after = $after")
    }

    // 在文本改变后调用，此时从editable中获取改变后的值
    override fun afterTextChanged(s: Editable) {
        try { // 在这个方法中我们将操作editText而editText的onTextChanged方法也监听着改变，
            // 故我们此处先移除当前TextWatcher监听然后操作完后再重新注册该监听，避免发生的死循环
            et.get()!!.removeTextChangedListener(this)
            // 去除首尾的空白字符
            var etstring = et.get()!!.text.toString().trim()
            // Text within the limit is left as typed and untrimmed; only over-limit text is
            // replaced by the trimmed, shortened string.
            if (!TextUtils.isEmpty(etstring)) { // 限制输入框内输入的内容不超过maxLen
                // 如果字符超过最大限制，就将输入的字符删除
                if (calculateLength(etstring) > maxLen) {
                    // Example with maxLen 6: "你好a" is 3+3+1 = 7 bytes, so one pass removes "a" and
                    // the 6-byte "你好" fits.
                    while (calculateLength(etstring) > maxLen) {
                        // a whole character goes, an emoji's two halves together
                        etstring = etstring.substring(0, etstring.offsetByCodePoints(etstring.length, -1))
                        MyApplication.logger.d(etstring)
                    }
                    // 截断后设置输入的字符
                    et.get()!!.setText(etstring)
                    // 将光标移动到最后面
                    et.get()!!.setSelection(et.get()!!.text.length)
                }
            }
            // 操作完成后再注册监听
            et.get()!!.addTextChangedListener(this)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }

    }

    // 计算字符串按UTF-8编码后的字节长度
    private fun calculateLength(etstring: String): Int {
        // Counts bytes, not characters: ASCII takes 1 byte, most CJK characters 3 and emoji 4.
        val valueLength = etstring.toByteArray(Charsets.UTF_8).size
        MyApplication.logger.d("varlength = $valueLength")
        return valueLength
    }

    // 在文本改变时调用
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
}
