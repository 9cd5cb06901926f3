/*
 * Runnable that asks the activity for CALL_PHONE, handing itself to CallPermissionCallback.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.utils.permission.PermissionEnum

internal class CallContactTask(val activity: WebBaseActivity, val phone: String) : Runnable {
    override fun run() {
        activity.checkPermissions(CallPermissionCallback(this), PermissionEnum.CALL_PHONE)
    }
}
