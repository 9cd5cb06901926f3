package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class OrganizationManageActivityShowDeleteOrganizationDialogClosure2 : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
