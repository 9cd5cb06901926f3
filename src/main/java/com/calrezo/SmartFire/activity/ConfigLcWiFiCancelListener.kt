/*
 * Dialog button listener whose onClick ignores both the dialog and the button index.
 */
package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class ConfigLcWiFiCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
