package com.calrezo.SmartFire.lorreno.business

import android.app.Activity
import android.content.Intent
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.UsefullUtils
import com.mm.android.deviceaddmodule.model.IDeviceBindBusiness
import org.apache.http.Header
import org.json.JSONObject

/**
 * 乐橙设备配网后绑定到账号，成功后广播 on_add_device
 */
class DeviceBindBusiness(private val activity: Activity, private val sn: String, private val bindParams: String?,
                         private val needBind: Boolean) : IDeviceBindBusiness {

    override fun bindDevice(cb: IDeviceBindBusiness.BindCallback) {
        HttpManage.getHttpManage().bindDevice(activity, sn, bindParams, needBind, object : HttpManage.ResultCallback<String>() {
            override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                cb.onBindFailed(UsefullUtils.httpErrCodeToString(error?.code ?: -1))
            }

            override fun onSuccess(code: Int, response: String?) {
                var errCode = -1
                try {
                    errCode = JSONObject(response).optInt("code", 200)
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                }
                if (errCode == 200) {
                    activity.sendBroadcast(Intent("on_add_device"))
                    cb.onBindSucceed()
                } else {
                    cb.onBindFailed(UsefullUtils.httpErrCodeToString(errCode))
                }
            }
        })
    }
}
