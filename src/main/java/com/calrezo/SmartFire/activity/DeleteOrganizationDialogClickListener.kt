/*
 * Dialog button listener whose onClick uses neither the dialog nor the button index.
 */
package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class DeleteOrganizationDialogClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
