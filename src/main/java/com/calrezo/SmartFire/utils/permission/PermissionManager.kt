package com.calrezo.SmartFire.utils.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.ArrayList

/**
 * 运行时权限申请：with(activity).tag(requestCode).permission(...).callback(...).checkAsk()，
 * 结果由 Activity.onRequestPermissionsResult 交给 handleResult，按 tag 找到这次申请
 */
class PermissionManager private constructor(private val activity: Activity) {

    private var tag = 0
    private val permissions = ArrayList<PermissionEnum>()
    private var callback: PerimissionsCallback? = null
    private var ignoreDenied = false
    private val granted = ArrayList<PermissionEnum>()

    fun tag(tag: Int): PermissionManager {
        this.tag = tag
        return this
    }

    fun permission(vararg permissions: PermissionEnum): PermissionManager {
        this.permissions.addAll(permissions)
        return this
    }

    fun callback(callback: PerimissionsCallback): PermissionManager {
        this.callback = callback
        return this
    }

    /**
     * 全部授权才回调 onGranted，否则回调 onDenied
     */
    fun checkAsk() = ask(false)

    /**
     * 有授权的就回调 onGranted（忽略被拒绝的），全部被拒绝才回调 onDenied
     */
    fun checkAskIgnoreDenied() = ask(true)

    private fun ask(ignoreDenied: Boolean) {
        this.ignoreDenied = ignoreDenied
        val missing = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission.permisson) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else {
                missing.add(permission.permisson)
            }
        }
        if (missing.isEmpty()) {
            callback?.onGranted(granted)
            return
        }
        requests[tag] = this
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), tag)
    }

    private fun onResult(permissions: Array<String>, grantResults: IntArray) {
        val denied = ArrayList<PermissionEnum>()
        for (i in permissions.indices) {
            val permission = PermissionEnum.onResultPermissions(permissions[i]) ?: continue
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission)
            } else {
                denied.add(permission)
            }
        }
        if (denied.isEmpty() || (ignoreDenied && granted.isNotEmpty())) {
            callback?.onGranted(granted)
        } else {
            callback?.onDenied(denied)
        }
    }

    companion object {
        private val requests = HashMap<Int, PermissionManager>()

        @JvmStatic
        fun with(activity: Activity): PermissionManager = PermissionManager(activity)

        @JvmStatic
        fun handleResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            requests.remove(requestCode)?.onResult(permissions, grantResults)
        }
    }
}
