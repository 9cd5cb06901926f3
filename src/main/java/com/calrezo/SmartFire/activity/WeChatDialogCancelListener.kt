/*
 * Dialog button listener whose click handler has an empty body.
 */
package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class WeChatDialogCancelListener:DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
