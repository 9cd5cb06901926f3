package com.calrezo.SmartFire.widget.web.listener

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Told by MyWebView when a page starts, finishes or fails loading.
 */
interface PageLodeListener {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

    fun onPageFinished(view: WebView?, url: String?)

    /** the page itself could not be loaded */
    fun onPageFailed(view: WebView?, url: String?) {
    }
}
