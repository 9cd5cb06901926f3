/*
 * Click listener that checks rdoMonth, so a click on whichever view it is set on selects that
 * button.
 */
package com.calrezo.SmartFire.activity

import android.view.View
import android.widget.RadioButton

internal class ChooseMonthPlanListener(private val rdoMonth: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rdoMonth.isChecked = true
    }
}
