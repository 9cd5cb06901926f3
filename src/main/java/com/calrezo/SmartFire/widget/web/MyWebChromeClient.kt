/*
 * Routes a WebView page's JavaScript dialogs into app UI: alerts become short toasts, and confirm
 * and prompt become dialogs whose buttons and cancel settle the JsResult. Geolocation requests are
 * answered through the current BaseActivity's permission check, and file choosers are handed to
 * the current AddDeviceActivity. Console output and window events are only logged. Returning true
 * from the dialog hooks means this client answers the result itself, so each such path confirms or
 * cancels it, since otherwise the page's script stays blocked.
 */
package com.calrezo.SmartFire.widget.web

import android.content.DialogInterface
import android.net.Uri
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.AddDeviceActivity
import com.calrezo.SmartFire.activity.BaseActivity
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.dialog.MDDialog
import com.calrezo.SmartFire.widget.dialog.MLAlertDialog
import com.calrezo.SmartFire.widget.edittext.ClearEditText
import com.tencent.bugly.crashreport.CrashReport

class MyWebChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (view != null) {
            // Turns on the crash-report SDK's JavaScript monitoring for the view, repeated on
            // every progress update.
            CrashReport.setJavascriptMonitor(view, true)
        }
        super.onProgressChanged(view, newProgress)
        MyApplication.logger.d("progress:$newProgress")
    }

    /**
     * Only logs and then defers, so the default behaviour decides; that default returns false, so
     * no new window is created.
     */
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        MyApplication.logger.e("onCreateWindow")
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
        MyApplication.logger.e("onCloseWindow")
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {

        // The alert is confirmed straight away after the toast, so the script continues without
        // waiting for the user; message and result are expected to be non-null.
        ToastUtil.shortInfoTips(message!!)
        result!!.confirm()
        return true
    }

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        MyApplication.logger.e("onJsBeforeUnload")
        return super.onJsBeforeUnload(view, url, message, result)
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Without a view context, a message or a result no dialog can be built, so the confirm is
        // cancelled and the page receives false.
        if (view != null && message != null && result != null) {
            val alertDialog = MLAlertDialog.Builder(view.context)
            alertDialog.setTitle("")
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton(MyApplication.myApplication.getString(R.string.ok_button), DialogInterface.OnClickListener { dialog, which -> result.confirm() })
            alertDialog.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> result.cancel() })
            // Dismissing the dialog counts as a cancel, so the result is still answered.
            alertDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialog -> result.cancel() })
            // Logs each key and returns true, marking every key event as consumed.
            alertDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent ->
                MyApplication.logger.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event)
                true
            })
            alertDialog.create()
            alertDialog.show()
        } else {
            result?.cancel()
        }
        // Returning true here tells WebView the result is handled by this client in both branches.
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {

        if (view != null && message != null && result != null) {
            try {
                val dialog = MDDialog.Builder(view.context)
                        .setContentView(R.layout.item_md_dialog)
                        .setContentViewOperator { contentView: View ->
                            val editText = contentView.findViewById<ClearEditText>(R.id.edit0)
                            // The field starts with the page's default value, and the hint is
                            // cleared.
                            editText.setText(defaultValue)
                            editText.setHint("")
                        }
                        .setTitle(message)
                        .setPositiveButtonMultiListener { v: View, contentView: View ->
                            val editText1 = contentView.findViewById<ClearEditText>(R.id.edit0)
                            // Whatever text is in the field becomes the prompt's return value in
                            // the page.
                            result.confirm(editText1.text.toString())
                        }
                        .setNegativeButtonMultiListener { v: View, contentView: View -> result.cancel() }
                        .setOnCancelListener { result.cancel() }
                        .setWidthMaxDp(600)
                        .setShowButtons(true)
                        .create()
                dialog.show()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
                // If the dialog cannot be built or shown, the prompt is cancelled so the page gets
                // null instead of waiting.
                result.cancel()
            }

        } else {
            result?.cancel()
        }
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        MyApplication.logger.e("onGeolocationPermissionsShowPrompt")
        // The permission request runs through whichever activity is current, and only a
        // BaseActivity can perform the check.
        val activity = MyApplication.myApplication.currentActivity
        if (activity != null && activity is BaseActivity) {
            activity.checkPermissions(object : PerimissionsCallback {
                override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                    // Allows location for this origin, and the third argument asks WebView to
                    // retain the decision.
                    callback!!.invoke(origin, true, true)
                    MyApplication.logger.e("定位权限允许")
                }

                override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                    // The denial is retained too, and the denied list is passed to the activity.
                    callback!!.invoke(origin, false, true)
                    activity.PermissionDenied(deniedList)
                    MyApplication.logger.e("定位权限拒绝")
                }
            }, PermissionEnum.ACCESS_COARSE_LOCATION, PermissionEnum.ACCESS_FINE_LOCATION, PermissionEnum.ACCESS_NETWORK_STATE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
        } else {
            // no screen to ask from: the page is told no, without remembering it
            callback?.invoke(origin, false, false)
        }
    }

    override fun onGeolocationPermissionsHidePrompt() {
        MyApplication.logger.e("onGeolocationPermissionsHidePrompt")
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        MyApplication.logger.d("message:" + message + "\tsourceID:" + sourceID
                + "\tlineNumber:" + lineNumber)
    }

    /**
     * Forwards structured messages to the three-argument overload for logging; returning true
     * marks them handled.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage != null) {
            onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId())
        }
        return true
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        //open select file page
        val activity = MyApplication.myApplication.currentActivity
        // Only an AddDeviceActivity supplies file selection; any other case uses the default,
        // which returns false, so no chooser opens.
        return if (activity == null) {
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        } else if (activity is AddDeviceActivity) return activity.onShowFileChooser(webView, filePathCallback, fileChooserParams) else
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
