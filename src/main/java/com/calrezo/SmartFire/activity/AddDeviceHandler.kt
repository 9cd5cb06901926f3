/*
 * Handler on the looper passed in; handleMessage has no cases for msg.what, so a message sent here
 * changes nothing.
 */
package com.calrezo.SmartFire.activity

import android.os.Handler
import android.os.Looper
import android.os.Message

class AddDeviceHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when(msg.what){
        }
    }
}
