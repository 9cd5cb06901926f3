/*
 * Dialog click listener that calls openGps on the given MainActivity for whichever button is
 * pressed.
 */
package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class OpenGpsListener(private val activity: MainActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.openGps()
    }
}
