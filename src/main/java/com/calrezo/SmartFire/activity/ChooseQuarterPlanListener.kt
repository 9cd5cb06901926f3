/*
 * Click listener that checks rdoQuarter, so a click on whichever view it is set on selects that
 * button.
 */
package com.calrezo.SmartFire.activity

import android.view.View
import android.widget.RadioButton

internal class ChooseQuarterPlanListener(private val rdoQuarter: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rdoQuarter.isChecked = true
    }
}
