/*
 * A dialog button click listener whose click handler takes no action.
 */
package com.calrezo.SmartFire.fragment

import android.content.DialogInterface

/**
 * 乐橙Wifi设备配置
 */

internal class ConfigLcWiFiCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
