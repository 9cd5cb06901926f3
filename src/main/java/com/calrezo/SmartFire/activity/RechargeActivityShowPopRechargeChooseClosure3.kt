package com.calrezo.SmartFire.activity

import android.view.View
import android.widget.RadioButton

internal class RechargeActivityShowPopRechargeChooseClosure3(private val rdoMonth: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rdoMonth.isChecked = true
    }
}
