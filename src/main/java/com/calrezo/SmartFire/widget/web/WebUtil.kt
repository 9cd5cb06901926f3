package com.calrezo.SmartFire.widget.web

import android.os.Build
import android.webkit.WebView
import com.calrezo.SmartFire.MyApplication

object WebUtil {

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun escapeJs(value: String): String = value
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("\n", "\\n")
        .replace("\r", "\\r")

    fun setData(mWebView: WebView, key: String, value: String) {
        MyApplication.logger.d("key:$key\tvalue:$value")
        val sb1 = "window.localStorage.setItem('" + escapeJs(key) + "', '" + escapeJs(value) + "');"
        val sb2 = "javascript:(function(){ var localStorage = window.localStorage;localStorage.setItem('" +
                escapeJs(key) + "','" + escapeJs(value) + "'); })()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(sb1, null)
        }else{
            mWebView.loadUrl(sb2)
        }
    }

    fun removeData(mWebView: WebView, key: String) {
        MyApplication.logger.d("key:$key")
        val sb1 = "window.localStorage.removeItem('" + escapeJs(key) + "');"
        val sb2 = "javascript:(function(){ var localStorage = window.localStorage;localStorage.removeItem('" +
                escapeJs(key) + "'); })()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(sb1, null)
        }else{
            mWebView.loadUrl(sb2)
        }
    }

    fun onPhotoSelected(mWebView: WebView, path: String) {
        MyApplication.logger.d("path:$path")
        val sb1 = "onPhotoCome('${escapeJs(path)}');"
        val sb2 = "javascript:(function(){ onPhotoCome('${escapeJs(path)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(sb1, null)
        }else{
            mWebView.loadUrl(sb2)
        }
    }

    fun onContactGet(mWebView: WebView, contactName: String, phoneNumber: String) {
        MyApplication.logger.d("contactName:$contactName\tphoneNumber:$phoneNumber")
        val sb1 = "onContactGet('${escapeJs(contactName)}', '${escapeJs(phoneNumber)}');"
        val sb2 = "javascript:(function(){ onContactGet('${escapeJs(contactName)}', '${escapeJs(phoneNumber)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(sb1, null)
        }else{
            mWebView.loadUrl(sb2)
        }
    }

    /**
     * @param devSerial 当前设备SerialNumber
     */
    fun onRecDevData(mWebView: WebView, devSerial: String, data: String) {
        MyApplication.logger.d("devSerial:$devSerial\tdata:$data")
        val sb1 = "CallbackGasAlarmMessage('${escapeJs(devSerial)}', '${escapeJs(data)}');"
        val sb2 = "javascript:(function(){ CallbackGasAlarmMessage('${escapeJs(devSerial)}', '${escapeJs(data)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(sb1, null)
        }else{
            mWebView.loadUrl(sb2)
        }
    }

    fun evaluateJsFun(webView: WebView, jsFunName: String) {
        val sb1 = "$jsFunName();"
        val sb2 = "javascript:(function(){ $jsFunName();})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(sb1, null)
        }else{
            webView.loadUrl(sb2)
        }
    }

    fun evaluateJsFun(webView: WebView, jsFunName: String, imei: String) {
        val sb1 = "$jsFunName('${escapeJs(imei)}');"
        val sb2 = "javascript:(function(){ $jsFunName('${escapeJs(imei)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(sb1, null)
        }else{
            webView.loadUrl(sb2)
        }
    }
}
