/*
 * Callback contract that receives granted and denied permissions as separate PermissionEnum lists.
 */
package com.calrezo.SmartFire.utils.permission

import java.util.ArrayList

interface PerimissionsCallback {
    /**
     * 授权判断
     * @param grantedList ArrayList<PermissionEnum>
     */
    fun onGranted(grantedList:ArrayList<PermissionEnum>)
    fun onDenied(deniedList:ArrayList<PermissionEnum>)
}
