package com.calrezo.SmartFire.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * 打开地图应用导航；应用未安装时抛出异常
 */
object MapNaviUtils {

    private const val BAIDU_MAP = "com.baidu.BaiduMap"
    private const val GAODE_MAP = "com.autonavi.minimap"
    private const val GOOGLE_MAP = "com.google.android.apps.maps"

    private fun openApp(activity: Activity, packageName: String, uri: String) {
        // 未安装时抛出 NameNotFoundException
        activity.packageManager.getPackageInfo(packageName, 0)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage(packageName)
        activity.startActivity(intent)
    }

    fun openBaiDuNavi(activity: Activity, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String) {
        val origin = if (slat == 0.0 && slon == 0.0) "" else "origin=latlng:$slat,$slon|name:${Uri.encode(sname ?: "")}&"
        openApp(activity, BAIDU_MAP, "baidumap://map/direction?${origin}destination=latlng:$dlat,$dlon|name:${Uri.encode(dname)}&coord_type=bd09ll&mode=driving&src=${activity.packageName}")
    }

    fun openGaoDeNavi(activity: Activity, slat: Double, slon: Double, sname: String?, dlat: Double, dlon: Double, dname: String) {
        val origin = if (slat == 0.0 && slon == 0.0) "" else "slat=$slat&slon=$slon&sname=${Uri.encode(sname ?: "")}&"
        openApp(activity, GAODE_MAP, "amapuri://route/plan/?sourceApplication=${activity.packageName}&${origin}dlat=$dlat&dlon=$dlon&dname=${Uri.encode(dname)}&dev=0&t=0")
    }

    fun openGoogleNavi(activity: Activity, dlat: Double, dlon: Double) {
        openApp(activity, GOOGLE_MAP, "google.navigation:q=$dlat,$dlon")
    }

    fun openWebGoogleNavi(activity: Activity, dlat: Double, dlon: Double) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$dlat,$dlon")))
    }
}
