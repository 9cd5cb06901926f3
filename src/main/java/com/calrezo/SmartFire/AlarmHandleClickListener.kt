/*
 * Handles a click on one of the seven alarm-handling options. It closes the dialog the view
 * carries as its tag. It then calls HttpManage.alarmMsgRead for this alarm message with the option
 * number that matches the view id, using a new SmartFireService.AlarmMsgReadCallback.
 */
package com.calrezo.SmartFire

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.calrezo.SmartFire.http.HttpManage

/**
 * 警情处理点击
 */
class AlarmHandleClickListener(private val activity: Activity, private val alarmMsgId: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null view has no id to match, so nothing is sent and no dialog is closed.
        if (v == null) {
            return
        }
        val tag = v.tag
        if (tag is Dialog) {
            tag.dismiss()
        }
        // The option number is the suffix of the id, so txt_alarm_handle_3 sends 3. Any other id
        // sends nothing, though a Dialog tag was already dismissed above.
        when (v.id) {
            R.id.txt_alarm_handle_1 -> HttpManage.httpManage.alarmMsgRead(
                activity, alarmMsgId, 1,
                SmartFireService.AlarmMsgReadCallback()
            )

            R.id.txt_alarm_handle_2 -> HttpManage.httpManage.alarmMsgRead(
                activity, alarmMsgId, 2,
                SmartFireService.AlarmMsgReadCallback()
            )
            R.id.txt_alarm_handle_3 -> HttpManage.httpManage.alarmMsgRead(
                activity, alarmMsgId, 3,
                SmartFireService.AlarmMsgReadCallback()
            )
            R.id.txt_alarm_handle_4 -> HttpManage.httpManage.alarmMsgRead(
                activity, alarmMsgId, 4,
                SmartFireService.AlarmMsgReadCallback()
            )
            R.id.txt_alarm_handle_5 -> HttpManage.httpManage.alarmMsgRead(
                activity, alarmMsgId, 5,
                SmartFireService.AlarmMsgReadCallback()
            )
            R.id.txt_alarm_handle_6 -> HttpManage.httpManage.alarmMsgRead(
                activity, alarmMsgId, 6,
                SmartFireService.AlarmMsgReadCallback()
            )
            R.id.txt_alarm_handle_7 -> HttpManage.httpManage.alarmMsgRead(
                activity, alarmMsgId, 7,
                SmartFireService.AlarmMsgReadCallback()
            )
            else -> { }
        }
    }
}
