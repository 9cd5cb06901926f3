/*
 * Places a phone call to the given number once the CALL_PHONE permission is held. A BaseActivity
 * checks and asks through its own checkPermissions callback, calling on grant and toasting on
 * denial. Any other activity checks the permission itself and, when it is missing, only asks for
 * it.
 */
package com.calrezo.SmartFire

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.core.app.ActivityCompat
import com.calrezo.SmartFire.activity.BaseActivity
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum

class ContactCallClickListener(private val activity: Activity, private val phone: String) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (activity is BaseActivity) {
            activity.checkPermissions(object : PerimissionsCallback {
                override fun onGranted(grantedList: java.util.ArrayList<PermissionEnum>) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_CALL
                    // For a phone of 12345 the data is tel:12345. ACTION_CALL dials at once rather
                    // than opening the dialer, which is why this permission has to be granted
                    // first.
                    intent.data = Uri.parse("tel:$phone")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                }

                override fun onDenied(deniedList: java.util.ArrayList<PermissionEnum>) {
                    ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
                    // After the toast, the denied list goes to the activity's own PermissionDenied
                    // handling.
                    activity.PermissionDenied(deniedList)
                }
            }, PermissionEnum.CALL_PHONE)
        } else {
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    PermissionEnum.CALL_PHONE.permisson
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent()
                intent.action = Intent.ACTION_CALL
                intent.data = Uri.parse("tel:$phone")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } else {
                // Request code 1 is passed and no call is placed in this click, so the user clicks
                // again after granting.
                val list = ArrayList<String>()
                list.add(PermissionEnum.CALL_PHONE.permisson)
                ActivityCompat.requestPermissions(
                    activity,
                    list.toTypedArray(),
                    1
                )
            }

        }

    }
}
