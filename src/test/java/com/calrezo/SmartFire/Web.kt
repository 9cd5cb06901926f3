package com.calrezo.SmartFire

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Test shadow of WebView: keeps every script the app evaluates in the page, in order (ShadowWebView keeps the last). */
@Implements(WebView::class)
class ScriptLog : ShadowWebView() {
    val scripts = ArrayList<String>()

    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        scripts.add(script ?: "")
        super.evaluateJavascript(script, callback)
    }
}

/** Test helpers for the web screens and the screens they open. */
object Web {
    fun scripts(view: WebView): ArrayList<String> = Shadow.extract<ScriptLog>(view).scripts

    /** the request a WebView makes for [url], for the page itself or for one of its parts */
    fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()) +
                if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) } else emptyList()

    /** the view under [root] that shows [text], if any */
    fun text(root: View, text: String): TextView? = views(root, TextView::class.java).firstOrNull { it.text.toString() == text }
}
