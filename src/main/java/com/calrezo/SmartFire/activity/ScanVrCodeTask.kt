/*
 * Once camera and both storage permissions are granted, opens the capture screen, with the scan
 * result returning to AddDeviceActivity under REQUEST_SCAN_VRCODE. Denial goes straight to
 * PermissionDenied without a toast. Nothing is requested until run is called.
 */
package com.calrezo.SmartFire.activity

import android.content.Intent
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.libzxing.activity.CaptureActivity

import java.util.ArrayList

internal class ScanVrCodeTask(private val activity: AddDeviceActivity) : Runnable {


    override fun run() {
        activity.checkPermissions(object : PerimissionsCallback {
            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                val intent = Intent(activity, CaptureActivity::class.java)
                activity.startActivityForResult(intent, activity.REQUEST_SCAN_VRCODE)
            }

            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                activity.PermissionDenied(deniedList)
            }
        }, PermissionEnum.CAMERA, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
    }
}
