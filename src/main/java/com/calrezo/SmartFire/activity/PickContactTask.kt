/*
 * Asks AddDeviceActivity for the contacts permission. On grant it shows a toast and opens the
 * system contact picker, with the result returning to the activity under PICK_CONTACT_REQUEST. On
 * denial it toasts and hands the refused permissions to PermissionDenied.
 */
package com.calrezo.SmartFire.activity

import android.content.Intent
import android.net.Uri

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum

import java.util.ArrayList

internal class PickContactTask(private val activity: AddDeviceActivity) : Runnable {


    override fun run() {
        //检测通讯录权限
        activity.checkPermissions(object : PerimissionsCallback {
            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                ToastUtil.shortInfoTips(
                    MyApplication.myApplication.getString(R.string.Permission_is_granted)
                )
                val intent = Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"))
                // The phone_v2 directory type limits the picker to phone-number rows, so the
                // result URI points at one number.
                intent.type = "vnd.android.cursor.dir/phone_v2"
                activity.startActivityForResult(intent, activity.PICK_CONTACT_REQUEST)
            }

            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                ToastUtil.shortInfoTips(
                    MyApplication.myApplication.getString(R.string.Permission_denied)
                )
                activity.PermissionDenied(deniedList)
            }
        }, PermissionEnum.READ_CONTACTS)
    }
}
