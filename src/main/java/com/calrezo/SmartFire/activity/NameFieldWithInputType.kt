/*
 * Prepares the edit0 field of an MDDialog content view: sets the given input type and hint, then
 * attaches a MyTextWatcher with maxLen.
 */
package com.calrezo.SmartFire.activity

import android.view.View

import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.callback.MyTextWatcher
import com.calrezo.SmartFire.widget.dialog.MDDialog
import com.calrezo.SmartFire.widget.edittext.ClearEditText

class NameFieldWithInputType(private val inputType: Int,
                               private val hint: String?,
                               private val maxLen: Int): MDDialog.ContentViewOperator {
    override fun operate(contentView: View) {
        val editView = contentView.findViewById<ClearEditText>(R.id.edit0)
        editView.inputType = inputType
        editView.hint = hint
        // Each operate call adds another watcher; existing ones are not removed.
        editView.addTextChangedListener(MyTextWatcher(editView, maxLen))
    }
}
