/*
 * Runs JavaScript inside a given WebView to push native results into the page. It can write or
 * remove localStorage entries, deliver a photo path, contact details or device data to fixed page
 * callbacks, or call a named page function. Each method builds two forms of the same script: a
 * plain statement for evaluateJavascript and a javascript: URL wrapped in an immediately invoked
 * function for loadUrl. The method then picks one by API level. String arguments pass through
 * escapeJs before they are placed between single quotes.
 */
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
        // Example: key "token" and value it's give window.localStorage.setItem('token', 'it\'s').
        // Without escaping, the quote would end the literal early and break the script.
        val script = "window.localStorage.setItem('" + escapeJs(key) + "', '" + escapeJs(value) + "');"
        val scriptUrl = "javascript:(function(){ var localStorage = window.localStorage;localStorage.setItem('" +
                escapeJs(key) + "','" + escapeJs(value) + "'); })()"
        // evaluateJavascript exists only from KITKAT (API 19) on. Older versions fall back to
        // loading the javascript: URL, which runs the same call in the current page. No result
        // callback is passed, so return values are discarded.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null)
        }else{
            mWebView.loadUrl(scriptUrl)
        }
    }

    fun removeData(mWebView: WebView, key: String) {
        MyApplication.logger.d("key:$key")
        val script = "window.localStorage.removeItem('" + escapeJs(key) + "');"
        val scriptUrl = "javascript:(function(){ var localStorage = window.localStorage;localStorage.removeItem('" +
                escapeJs(key) + "'); })()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null)
        }else{
            mWebView.loadUrl(scriptUrl)
        }
    }

    fun onPhotoSelected(mWebView: WebView, path: String) {
        MyApplication.logger.d("path:$path")
        // The page must define a global onPhotoCome function; if it does not, the script fails
        // inside the page and nothing is reported back here.
        val script = "onPhotoCome('${escapeJs(path)}');"
        val scriptUrl = "javascript:(function(){ onPhotoCome('${escapeJs(path)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null)
        }else{
            mWebView.loadUrl(scriptUrl)
        }
    }

    fun onContactGet(mWebView: WebView, contactName: String, phoneNumber: String) {
        MyApplication.logger.d("contactName:$contactName\tphoneNumber:$phoneNumber")
        val script = "onContactGet('${escapeJs(contactName)}', '${escapeJs(phoneNumber)}');"
        val scriptUrl = "javascript:(function(){ onContactGet('${escapeJs(contactName)}', '${escapeJs(phoneNumber)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null)
        }else{
            mWebView.loadUrl(scriptUrl)
        }
    }

    /**
     * @param devSerial 当前设备SerialNumber
     */
    fun onRecDevData(mWebView: WebView, devSerial: String, data: String) {
        MyApplication.logger.d("devSerial:$devSerial\tdata:$data")
        // Both arguments are escaped and passed as strings, so data reaches the page unparsed even
        // when it holds JSON.
        val script = "CallbackGasAlarmMessage('${escapeJs(devSerial)}', '${escapeJs(data)}');"
        val scriptUrl = "javascript:(function(){ CallbackGasAlarmMessage('${escapeJs(devSerial)}', '${escapeJs(data)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null)
        }else{
            mWebView.loadUrl(scriptUrl)
        }
    }

    fun evaluateJsFun(webView: WebView, jsFunName: String) {
        // jsFunName is inserted as code without escaping, so it must be a valid function reference
        // in the page. Only the imei overload's argument goes through escapeJs.
        val script = "$jsFunName();"
        val scriptUrl = "javascript:(function(){ $jsFunName();})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null)
        }else{
            webView.loadUrl(scriptUrl)
        }
    }

    fun evaluateJsFun(webView: WebView, jsFunName: String, imei: String) {
        val script = "$jsFunName('${escapeJs(imei)}');"
        val scriptUrl = "javascript:(function(){ $jsFunName('${escapeJs(imei)}');})()"
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null)
        }else{
            webView.loadUrl(scriptUrl)
        }
    }
}
