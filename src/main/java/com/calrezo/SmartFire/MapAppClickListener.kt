/*
 * Opens navigation to a device's latitude and longitude in the map app chosen in a dialog. It
 * closes the dialog the clicked button carries as its tag, then calls the MapNaviUtils method for
 * that button. An exception from the call is logged and shown as a not-installed toast, and for
 * btn_open_google_map web navigation is tried instead.
 */
package com.calrezo.SmartFire

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.calrezo.SmartFire.emq.model.DeviceAddress
import com.calrezo.SmartFire.utils.MapNaviUtils
import com.calrezo.SmartFire.utils.ToastUtil

class MapAppClickListener(private val activity: Activity, private val deviceAddress: DeviceAddress) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val tag = v.tag
        if (tag is Dialog) {
            tag.dismiss()
        }

        when (v.id) {
            R.id.btn_open_baidu_map -> {
                try {
                    // The origin is passed as 0.0, 0.0 with no name, and a null location becomes
                    // an empty string.
                    MapNaviUtils.openBaiDuNavi(
                        activity, 0.0, 0.0, null,
                        deviceAddress.lat, deviceAddress.lon, deviceAddress.location ?: ""
                    )
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                    ToastUtil.shortInfoTips(MyApplication.myApplication
                        .getString(R.string.dialog_device_location_baidu_map_not_installed))
                }

            }

            R.id.btn_open_gaode_map -> {
                try {
                    MapNaviUtils.openGaoDeNavi(
                        activity, 0.0, 0.0, null,
                        deviceAddress.lat, deviceAddress.lon, deviceAddress.location ?: ""
                    )
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                    ToastUtil.shortInfoTips(MyApplication.myApplication
                        .getString(R.string.dialog_device_location_gaode_map_not_installed))
                }

            }

            // Unlike the other two buttons, this call and its fallback take only the coordinates.
            R.id.btn_open_google_map -> {
                try {
                    MapNaviUtils.openGoogleNavi(
                        activity, deviceAddress.lat,
                        deviceAddress.lon
                    )
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                    ToastUtil.shortInfoTips(
                        MyApplication.myApplication
                            .getString(R.string.dialog_device_location_google_map_not_installed)
                    )
                    // The web navigation opens after the toast, so this button still leads
                    // somewhere when the app call throws.
                    MapNaviUtils.openWebGoogleNavi(
                        activity, deviceAddress.lat,
                        deviceAddress.lon
                    )
                }

            }

            else -> {
            }
        }
    }
}
