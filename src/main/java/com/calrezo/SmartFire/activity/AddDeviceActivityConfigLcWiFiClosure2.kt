package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class AddDeviceActivityConfigLcWiFiClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
