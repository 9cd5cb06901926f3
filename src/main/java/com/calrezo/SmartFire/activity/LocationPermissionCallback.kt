/*
 * Handles the location permission result for MainActivity. On grant it initialises the location
 * client. If the activity reports GPS as off, it also shows a prompt whose OK goes to
 * OpenGpsListener and whose cancel goes to CancelListener. On denial it only logs, so no location
 * setup happens.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.LocationUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.dialog.MLAlertDialog

import java.util.ArrayList

class LocationPermissionCallback(private val activity: MainActivity) : PerimissionsCallback {

    override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
        //获取了定位权限，那么就初始化定位功能。
        LocationUtils.initLocationClient()

        //判断GPS是否打开，如果是没有打开的，那么就提示是否打开GPS功能
        if (!activity.isOpenGps) {
            val builder = MLAlertDialog.Builder(activity)
            builder.setTitle("")
            builder.setMessage(MyApplication.myApplication.getString(R.string.tips_open_gps))
            builder.setPositiveButton(MyApplication.myApplication.getString(R.string.ok_button), OpenGpsListener(activity))
            builder.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel), CancelListener())
            builder.create()
            builder.show()
        }
    }

    override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
        MyApplication.logger.e("定位权限拒绝")
    }
}
