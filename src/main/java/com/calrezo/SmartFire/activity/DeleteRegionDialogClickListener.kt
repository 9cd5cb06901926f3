/*
 * Dialog click listener whose onClick ignores every button press.
 */
package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class DeleteRegionDialogClickListener:DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
