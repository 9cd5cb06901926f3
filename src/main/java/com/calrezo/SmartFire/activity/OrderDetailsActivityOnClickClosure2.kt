package com.calrezo.SmartFire.activity

import android.content.DialogInterface

class OrderDetailsActivityOnClickClosure2:DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
