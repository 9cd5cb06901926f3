/*
 * Click listener that checks rdoYear, so a click on the view it is set on selects that button.
 */
package com.calrezo.SmartFire.activity

import android.view.View
import android.widget.RadioButton

internal class ChooseYearPlanListener(private val rdoYear: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rdoYear.isChecked = true
    }
}
