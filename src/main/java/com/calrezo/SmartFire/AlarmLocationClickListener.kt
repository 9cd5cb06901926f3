/*
 * Click handler for the alarm popup's location action. It silences the alarm music and vibration
 * and cancels the animations on both point images. It closes the service's alarm dialog when that
 * dialog is showing, then opens the service's map dialog for the device.
 */
package com.calrezo.SmartFire

import android.view.View
import android.widget.ImageView
import com.calrezo.SmartFire.emq.model.DeviceAddress
import com.calrezo.SmartFire.manage.MusicManger

/**
 * 停止报警声音与动画，关闭报警弹窗并打开地图弹窗*/
class AlarmLocationClickListener(
    private val service: SmartFireService, private val imgAlarmPointLeft: ImageView,
    private val imgAlarmPointRight: ImageView, private val deviceAddress: DeviceAddress?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        MusicManger.getInstance().stopMsgMusic()
        MusicManger.getInstance().stopVibrate()
        imgAlarmPointLeft.animation.cancel()
        imgAlarmPointRight.animation.cancel()

        if (service.dialogAlarm != null && service.dialogAlarm!!.isShowing) {
            service.dialogAlarm!!.dismiss()
        }
        // With no address the alarm still stops and its dialog closes, but no map opens.
        if (deviceAddress != null) {
            service.openMapDialog(deviceAddress)
        }
    }
}
