/*
 * Handles the permission result for a CallContactTask. On grant it shows a toast and starts a
 * direct call to the task's phone number. On denial it shows a toast and passes the denied list
 * back to the task's activity.
 */
package com.calrezo.SmartFire.activity

import android.content.Intent
import android.net.Uri

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum

internal class CallPermissionCallback(private val task: CallContactTask) : PerimissionsCallback {
    override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_is_granted))
        val intent = Intent()
        intent.action = Intent.ACTION_CALL
        // For the phone "5551234" the data URI becomes "tel:5551234"; ACTION_CALL dials it
        // directly rather than opening the dialer.
        intent.data = Uri.parse("tel:" + task.phone)
        task.activity.startActivity(intent)
    }

    override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
        task.activity.PermissionDenied(deniedList)
    }
}
