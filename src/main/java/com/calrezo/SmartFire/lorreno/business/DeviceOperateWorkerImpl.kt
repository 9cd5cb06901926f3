/*
 * Turns device delete, rename and extra-settings requests, each given as a device JSON string,
 * into calls on the app's HTTP layer and results on the caller's callbacks. Each public method
 * reads the numeric "id" from the JSON, using Int.MIN_VALUE to mean missing or unparseable. It
 * then passes the id to a private overload, which reports "device does not exist" for that value
 * and otherwise sends the request. A response counts as success only when the HTTP status is 200
 * and the body's "code" is 200 or absent. The instance is created on first read of the companion's
 * property.
 */
package com.calrezo.SmartFire.lorreno.business

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import com.common.openapi.DeviceOperateBusiness.DeviceOperateWorker
import com.common.openapi.IGetDeviceInfoCallBack.IModifyDeviceCallBack
import com.common.openapi.IGetDeviceInfoCallBack.IUnbindDeviceCallBack
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.AddDeviceActivity
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.UsefullUtils
import org.apache.http.Header
import org.json.JSONObject
import java.net.HttpURLConnection

class DeviceOperateWorkerImpl : DeviceOperateWorker {

    /**
     * Parse errors are logged and swallowed, so bad JSON reaches the private overload as
     * Int.MIN_VALUE and surfaces there as an error callback rather than an exception.
     */
    override fun deleteDevice(deviceInfoJson: String, unbindDeviceCallBack: IUnbindDeviceCallBack) {
        MyApplication.logger.d(deviceInfoJson)
        //解析json,得到deviceid
        var id = Int.MIN_VALUE
        try {
            id = JSONObject(deviceInfoJson).optInt("id", Int.MIN_VALUE)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }
        deleteDevice(id, unbindDeviceCallBack)
    }

    /**
     * Same id extraction as deleteDevice; the name is passed through unchanged and not checked
     * here.
     */
    override fun modifyDeviceName(deviceInfoJson: String, name: String, modifyDeviceCallBack: IModifyDeviceCallBack) {
        MyApplication.logger.d(deviceInfoJson)
        MyApplication.logger.d("name:" + name)
        var id = Int.MIN_VALUE
        try {
            id = JSONObject(deviceInfoJson).optInt("id", Int.MIN_VALUE)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }
        modifyDeviceName(id, name, modifyDeviceCallBack)
    }

    /**
     * Returns a view only for a device whose productId is 10051 and whose id parsed; every other
     * device, or unparseable JSON, gets null.
     */
    override fun getMoreSettingView(context: Context, deviceInfoJson: String): View? {
        MyApplication.logger.d(deviceInfoJson)
        var id = Int.MIN_VALUE
        var pid = Int.MIN_VALUE
        try {
            val jsonObject: JSONObject = JSONObject(deviceInfoJson)
            id = jsonObject.optInt("id", Int.MIN_VALUE)
            pid = jsonObject.optInt("productId", Int.MIN_VALUE)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }
        // Both values must come from the JSON, e.g. {"id":7,"productId":10051} yields the view,
        // while {"productId":10051} yields null because id stays Int.MIN_VALUE.
        return if (id == Int.MIN_VALUE || pid != 10051) {
            null
        } else {
            val moreSettingView: View? = LayoutInflater.from(context).inflate(R.layout.layout_more_setting, null)
            moreSettingView?.run {
                // Tapping the row opens AddDeviceActivity with the "device_more_menu" extra; the
                // device id is not passed along.
                findViewById<View>(R.id.rl_more_setting).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var intent = Intent(context, AddDeviceActivity::class.java)
                        intent.putExtra("WEBVIEW_URL", "device_more_menu")
                        context.startActivity(intent)
                    }
                })
            }
            moreSettingView
        }
    }

    /**
     * Failures reach modifyDeviceCallBack.onError with a localized message; success calls
     * deviceModify(true).
     */
    private fun modifyDeviceName(id: Int, changeToName: String, modifyDeviceCallBack: IModifyDeviceCallBack) {
        if (id == Int.MIN_VALUE) {
            modifyDeviceCallBack.onError(Throwable(MyApplication.myApplication.getString(R.string.ERR_DeviceMsg_does_not_exist)))
        } else {
            HttpManage.getHttpManage().modifyDeviceName(MyApplication.myApplication, id.toString(), changeToName, object : HttpManage.ResultCallback<String?>() {
                override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                    modifyDeviceCallBack.onError(Throwable(MyApplication.myApplication.getString(R.string.tips_change_name_fail)))
                }

                override fun onSuccess(statusCode: Int, response: String?) {
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        modifyDeviceCallBack.onError(Throwable(MyApplication.myApplication.getString(R.string.tips_change_name_fail)))
                    } else {
                        var errMsg: String = MyApplication.myApplication.getString(R.string.tips_change_name_fail)
                        // Starts as 200 so that a null body, a body without "code", or a body that
                        // fails to parse is treated as success.
                        var code = HttpURLConnection.HTTP_OK
                        response?.let {
                            try {
                                val jsonObject: JSONObject = JSONObject(response)
                                code = jsonObject.optInt("code", HttpURLConnection.HTTP_OK)
                                if (code != HttpURLConnection.HTTP_OK) {
                                    // The generic rename-failed text is the fallback passed to
                                    // httpErrCodeToString. For example, {"code":500} produces
                                    // whatever text that helper gives for 500, then onError.
                                    errMsg = UsefullUtils.httpErrCodeToString(code, errMsg)
                                }
                            } catch (e: Exception) {
                                MyApplication.logger.e(e)
                            }
                        }
                        if (code == HttpURLConnection.HTTP_OK) {
                            modifyDeviceCallBack.deviceModify(true)
                        } else {
                            modifyDeviceCallBack.onError(Throwable(errMsg))
                        }
                    }
                }
            })
        }
    }

    /**
     * Mirrors the rename flow; only the callback methods, the failure text and the handling of one
     * server code differ.
     */
    private fun deleteDevice(id: Int, unbindDeviceCallBack: IUnbindDeviceCallBack) {
        if (id == Int.MIN_VALUE) {
            unbindDeviceCallBack.onError(Throwable(MyApplication.myApplication.getString(R.string.ERR_DeviceMsg_does_not_exist)))
        } else {
            HttpManage.getHttpManage().deleteDevice(MyApplication.myApplication, id.toString(), object : HttpManage.ResultCallback<String?>() {
                override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                    unbindDeviceCallBack.onError(Throwable(MyApplication.myApplication.getString(R.string.tips_delete_device_fail)))
                }

                override fun onSuccess(statusCode: Int, response: String?) {
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        unbindDeviceCallBack.onError(Throwable(MyApplication.myApplication.getString(R.string.tips_delete_device_fail)))
                    } else {
                        var errMsg: String = MyApplication.myApplication.getString(R.string.tips_delete_device_fail)
                        var code = HttpURLConnection.HTTP_OK
                        response?.let {
                            try {
                                val jsonObject: JSONObject = JSONObject(response)
                                code = jsonObject.optInt("code", HttpURLConnection.HTTP_OK)
                                if (code != HttpURLConnection.HTTP_OK) {
                                    errMsg = UsefullUtils.httpErrCodeToString(code, errMsg)
                                }

                                // Runs after the code-to-text mapping, so for this code the
                                // server's "msg" field wins and the mapped text is kept only when
                                // "msg" is absent.
                                if (code == 434754) {
                                    errMsg = jsonObject.optString("msg", errMsg)
                                }
                            } catch (e: Exception) {
                                MyApplication.logger.e(e)
                            }
                        }
                        if (code == HttpURLConnection.HTTP_OK) {
                            unbindDeviceCallBack.unBindDevice(true)
                        } else {
                            unbindDeviceCallBack.onError(Throwable(errMsg))
                        }
                    }
                }
            })
        }
    }

    companion object {
        /**
         * The custom getter creates the instance on first read, and later reads return that same
         * object.
         */
        private var worker: DeviceOperateWorkerImpl? = null
            get() {
                if (field == null) {
                    field = DeviceOperateWorkerImpl()
                }
                return field
            }

        /**
         * The !! cannot fail, because reading worker goes through the getter, which has already
         * filled the field.
         */
        fun getInstance(): DeviceOperateWorkerImpl {
            return worker!!
        }
    }

}
