/*
 * Base activity whose open hooks are meant to be overridden by subclasses. The progress, finishing
 * and calling defaults wrap their work in runOnUiThread, so they can be invoked from any thread.
 * Calling goes through CallContactTask so that CALL_PHONE is obtained before dialing.
 */
package com.calrezo.SmartFire.activity

import android.graphics.BitmapFactory

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils

abstract class WebBaseActivity : BaseActivity() {

    open fun onDownLoadFileSucceed(filePath: String) {

    }

    open fun showProgress() {
        runOnUiThread { showHUDProgress() }
    }

    open fun dismissProgress() {
        runOnUiThread { dismissHUMProgress() }
    }

    open fun goBack() {
        runOnUiThread { finish() }
    }

    open fun getContact() {
    }

    open fun callContact(phone: String) {
        runOnUiThread(CallContactTask(this, phone))
    }

    open fun getPhoto() {
    }

    open fun openLcIpcUi(deviceInfoJson: String) {
    }

    open fun configLcWiFi(sn: String, sc: String?, scanString: String?, bindParams: String?, needBind: Boolean) {
    }

    open fun scanVrCode() {

    }

    open fun shareAction(code: String) {
        // Exceptions from decoding the logo or building the QR image are logged rather than thrown
        // to the caller.
        try {
            var iconId = R.drawable.icon_smartfire_logo
            // Any other package name keeps the default logo set just above.
            when (packageName) {
                "com.calrezo.SmartFire" -> iconId = R.drawable.icon_smartfire_logo
                "com.calrezo.SmartFire.debug" -> iconId = R.drawable.icon_smartfire_logo
                "com.allazo.SmartFire" -> iconId = R.drawable.icon_allazo_logo
            }
            UsefullUtils.showImgQRCode(this, code, BitmapFactory.decodeResource(resources, iconId), 800)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }

    }

}
