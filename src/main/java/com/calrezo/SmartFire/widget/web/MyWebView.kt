/*
 * Extends WebView so that each instance, whichever constructor builds it, sets up its own
 * settings, page client and chrome client. Every resource request is checked against a host
 * allow-list. A URL whose host contains no listed entry gets an empty response, and a fixed set of
 * script, stylesheet and image file names is served from raw app resources instead of the network.
 * When a page starts and when it finishes, the device language is written into the page's
 * localStorage through setData, and then the optional pageLodeListener is told. Pausing and
 * resuming the view turn assisted location off and on through LocationUtils.
 */
package com.calrezo.SmartFire.widget.web

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.LocationUtils
import com.calrezo.SmartFire.widget.web.listener.PageLodeListener
import com.tencent.stat.hybrid.StatHybridHandler

class MyWebView:WebView{
    // Requests whose host contains none of these entries are blocked
    private val WHITE_HOSTS = arrayOf("calrezo", "taobao", "ym-smartspace.yunmaolink.com", "www.macromedia.com",
        "baidu", "weixin", "weibo", "alipay", "huawei", "oppo", "mi.com", "aliyun", "bugly", "umeng",
        "w.cnzz.com", "g.alicdn.com", "fragment.tmall.com", "img.alicdn.com", "log.mmstat.com", "d.alicdn.com",
        "at.alicdn.com", "wgo.mmstat.com", "www.google-analytics.com", "cloud-assets.alicdn.com",
        "gm.mmstat.com","gw.alicdn.com",
        "cem-survey.myoas.com","www.googletagmanager.com","cdn.jsdelivr.net",
        "sjs.bizographics.com","static.ads-twitter.com", "s13.cnzz.com",
        "res.wx.qq.com", "mapopen-website-wiki.bj.bcebos.com",
        "tjs.sjs.sinajs.cn", "wwwimages2.adobe.com", "mapopen-website-wiki.cdn.bcebos.com",
        "c.cnzz.com", "stats.g.doubleclick.net", "www.googleadservices.com",
        "static.hotjar.com", "stats.g.doubleclick.net","log-api.aplus",
        "fonts.adobe.com", "static.adobelogin.com", "wwwimages.adobe.com",
        "l.betrad.com", "cnzz.mmstat.com", "script.hotjar.com", "vars.hotjar.com", "qq", "liangzi-ai",
        "heimancn.oss-cn-shenzhen.aliyuncs.com", "baidu",
        "static.tieba.baidu.com", "gss0.bdstatic.com",
        "pingjs.qq.com",
        "jxxfdc.oss-cn-beijing.aliyuncs.com",
        // the host setting may carry a port, a url's host never does
        MyApplication.getMyApplication().host.substringBefore(":"),
        "io.heimantech.com",
        "maponline", "google", "map", "bdstatic")
    /**
     * Receives page start, page finish and main-frame failure callbacks from the client installed
     * in initSetting; while it is null, pages still load but nobody is notified.
     */
    var pageLodeListener: PageLodeListener?=null


    override fun onPause() {
        // Assisted location is turned off before the WebView itself pauses.
        LocationUtils.disableAssistantLocation()
        super.onPause()
    }

    override fun onResume() {
        // Assisted location is turned back on with this view before the WebView resumes, mirroring
        // onPause.
        LocationUtils.enableAssistantLocation(this)
        super.onResume()
    }

    /**
     * Reloads through the page's own script rather than WebView's native reload: location.replace
     * loads the current address again and replaces the history entry instead of adding a new one.
     */
    override fun reload() {
        MyApplication.logger?.d("reload")
        // evaluateJavascript only exists from KitKat on, so older devices run the same script as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript("location.replace(location.href);", null)
        } else {
            this.loadUrl("javascript:(function(){ location.replace(location.href);})()")
        }
    }

    /**
     * Every constructor runs initSetting after the WebView is built, so inflated and code-created
     * views get the same clients and settings.
     */
    constructor(context: Context) : super(context) {
        initSetting()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSetting()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initSetting()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initSetting()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        privateBrowsing: Boolean
    ) : super(context, attrs, defStyleAttr, privateBrowsing) {
        initSetting()
    }

    /**
     * Sets up settings and clients in one pass; because it replaces the webViewClient and
     * webChromeClient, a client set earlier on this view is lost, and one set later replaces the
     * filtering and callbacks below.
     */
    private fun initSetting() {
        val webSetting = this.settings
        webSetting.javaScriptEnabled = true
        // init setting
        StatHybridHandler.initWebSettings(this.settings)
        this.webViewClient = object: WebViewClient() {

            // The || short-circuits, so the default handling runs only when the stat handler
            // returns false; returning true means the WebView does not navigate to the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Give the stat hybrid handler the first chance to handle the url
                return StatHybridHandler.handleWebViewUrl(view, url) || super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    // The language code comes from the current configuration's locale, for example
                    // "en" or "zh", and is written under the key cusLanguage each time a page
                    // starts or finishes loading.
                    setData("cusLanguage", this@MyWebView.context.resources.configuration.locale.language)
                } catch (e: Exception) {
                    // A failure here is only logged, so the listener below is still notified.
                    MyApplication.logger?.e(e)
                }
                pageLodeListener?.onPageStarted(view,url,favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    setData("cusLanguage", this@MyWebView.context.resources.configuration.locale.language)
                    // The background becomes transparent only once a page has finished loading.
                    this@MyWebView.setBackgroundResource(R.color.transparent)
                } catch (e: Exception) {
                    MyApplication.logger?.e(e)
                }
                pageLodeListener?.onPageFinished(view,url)
            }

            // Runs for every sub-resource and page load. Order matters: the allow-list test comes
            // first, so a bundled file name requested from a host not on the list is blocked, not
            // served locally. Matching uses endsWith on the full URL and is case-sensitive, so
            // "…/jquery-3.1.0.min.js?v=2" or "chart.js" matches nothing and goes on to the
            // network.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // request.url is only available from API 21; below that, or with no request, the
                // default handling is used.
                if (request == null || Build.VERSION.SDK_INT < 21) {
                    return super.shouldInterceptRequest(view, request)
                }
                val urlstr = request.url?.toString()
                if (!urlstr.isNullOrEmpty()) {
                    try {
                        when{
                            !isWhiteHost(urlstr) -> {
                                MyApplication.logger?.d("屏蔽url:$urlstr")
                                // An empty response with no MIME type, encoding or data stops the
                                // resource from loading at all.
                                return WebResourceResponse(null, null, null)                            }
                            // Each matched suffix returns a new stream from a raw resource, paired
                            // with a fixed MIME type and utf-8; the WebView reads the stream as
                            // the response body.
                            urlstr.endsWith("jquery-3.1.0.min.js") -> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.jquery_3_1_0_min))
                                }
                            }
                            urlstr.endsWith("bootstrap.js") -> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.bootstrap))
                                }
                            }
                            urlstr.endsWith("Chart.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.chart))
                                }
                            }
                            urlstr.endsWith("mui.min.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.mui_min))
                                }
                            }
                            urlstr.endsWith("swiper-3.3.1.min.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.swiper_3_3_1_min))
                                }
                            }
                            urlstr.endsWith("jquery.i18n.properties.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.jquery_i18n_properties))
                                }
                            }
                            urlstr.endsWith("mescroll.min.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.mescroll_min_js))
                                }
                            }
                            urlstr.endsWith("animate.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.animate))
                                }
                            }
                            urlstr.endsWith("mescroll.min.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.mescroll_min))
                                }
                            }
                            urlstr.endsWith("mui.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.mui))
                                }
                            }
                            urlstr.endsWith("mui.min.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.mui_min_css))
                                }
                            }
                            urlstr.endsWith("swiper-3.3.1.min.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.swiper_3_3_1_min_css))
                                }
                            }
                            // favicon.ico is answered with the launcher image, labelled image/png.
                            urlstr.endsWith("favicon.ico")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("image/png", "utf-8", mApp.resources.openRawResource(R.raw.ic_launcher))
                                }
                            }
                            urlstr.endsWith("gas_alarm_redIcon.png")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("image/png", "utf-8", mApp.resources.openRawResource(R.raw.gas_alarm_red_icon))
                                }
                            }
                            urlstr.endsWith("gas_alarm_greenIcon.png")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("image/png", "utf-8", mApp.resources.openRawResource(R.raw.gas_alarm_green_icon))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        MyApplication.logger?.e(e)
                    }
                }
                // The default here hands the request's URL string to the url-based overload, so a
                // URL that matched nothing above is checked again there before it goes to the
                // network.
                return super.shouldInterceptRequest(view, request)
            }

            // URL-string form of the same filter, with the same order and the same suffix table as
            // the request-based overload. On API 21 and later it is also reached through that
            // overload's fallback, so a change to either table must be made in both.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (!url.isNullOrEmpty()) {
                    try {
                        when{
                            !isWhiteHost(url) -> {
                                MyApplication.logger?.d("屏蔽url:$url")
                                return WebResourceResponse(null, null, null)                            }
                            url.endsWith("jquery-3.1.0.min.js") -> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.jquery_3_1_0_min))
                                }
                            }
                            url.endsWith("bootstrap.js") -> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.bootstrap))
                                }
                            }
                            url.endsWith("Chart.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.chart))
                                }
                            }
                            url.endsWith("mui.min.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.mui_min))
                                }
                            }
                            url.endsWith("swiper-3.3.1.min.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.swiper_3_3_1_min))
                                }
                            }
                            url.endsWith("jquery.i18n.properties.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.jquery_i18n_properties))
                                }
                            }
                            url.endsWith("mescroll.min.js")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/javascript", "utf-8", mApp.resources.openRawResource(R.raw.mescroll_min_js))
                                }
                            }
                            url.endsWith("animate.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.animate))
                                }
                            }
                            url.endsWith("mescroll.min.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.mescroll_min))
                                }
                            }
                            url.endsWith("mui.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.mui))
                                }
                            }
                            url.endsWith("mui.min.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.mui_min_css))
                                }
                            }
                            url.endsWith("swiper-3.3.1.min.css")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("text/css", "utf-8", mApp.resources.openRawResource(R.raw.swiper_3_3_1_min_css))
                                }
                            }
                            url.endsWith("favicon.ico")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("image/png", "utf-8", mApp.resources.openRawResource(R.raw.ic_launcher))
                                }
                            }
                            url.endsWith("gas_alarm_redIcon.png")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("image/png", "utf-8", mApp.resources.openRawResource(R.raw.gas_alarm_red_icon))
                                }
                            }
                            url.endsWith("gas_alarm_greenIcon.png")-> {
                                return MyApplication.getMyApplication().let { mApp ->
                                    WebResourceResponse("image/png", "utf-8", mApp.resources.openRawResource(R.raw.gas_alarm_green_icon))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        MyApplication.logger?.e(e)
                    }
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only a page that fails is handed on, not one of its parts
                if (request?.isForMainFrame == true) {
                    // Only the failing URL reaches the listener, possibly as null; the error code
                    // and description are not passed on.
                    pageLodeListener?.onPageFailed(view, request.url?.toString())
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // With no handler there is nothing to cancel, so the default handling is used.
                if (handler == null) {
                    super.onReceivedSslError(view, handler, error)
                } else {
                    // Never load a page whose certificate failed validation
                    handler.cancel()
                }
            }
        }
        webSetting.defaultTextEncodingName = "utf-8"
        // SINGLE_COLUMN asks the WebView to lay content out in a single column that fits the
        // view's width.
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Together with overview mode, the page is laid out at the width set by its viewport meta
        // tag, or a wide default, and then zoomed out to fit the screen.
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.setJavaScriptEnabled(true)
        // Lets page script open new windows without a user gesture; what happens to them is
        // decided by the chrome client set at the end.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true)
        webSetting.setGeolocationEnabled(true)
        // The geolocation database lives in a private app directory obtained through getDir, which
        // creates it when it is missing.
        webSetting.setGeolocationDatabasePath(MyApplication.getMyApplication().applicationContext.getDir("database", Context.MODE_PRIVATE).path)
        webSetting.setDatabaseEnabled(true)
        webSetting.setDomStorageEnabled(true)
        // A fixed 100 percent text zoom keeps the system font-size setting from rescaling page
        // text.
        webSetting.setTextZoom(100)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, an HTTPS page may not load HTTP sub-resources; the mode setter
            // does not exist before that.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        webSetting.setDomStorageEnabled(true)

        // LOAD_DEFAULT uses cached content while it is valid and the network otherwise.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT)
        webSetting.setAllowUniversalAccessFromFileURLs(false)
        this.setWebChromeClient(MyWebChromeClient())
    }

    private fun isWhiteHost(url: String?): Boolean {
        if (null == url) {
            return false
        }
        // Parsing failures count as having no host.
        val urlHost = try {
            Uri.parse(url).host
        } catch (e: Exception) {
            null
        }
        // URLs without a host, such as data: URLs, are matched against the whole URL string
        // instead.
        val target = if (urlHost.isNullOrEmpty()) url else urlHost
        // Returns at the first entry found, so entries listed twice make no difference.
        for (host in WHITE_HOSTS) {
            if (target.contains(host)) {
                return true
            }
        }
        return false
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private fun escapeJs(text: String): String {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example a\b becomes a\\b and it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
    }

    /**
     * Writes one key/value pair into the current page's localStorage, so it lands in the storage
     * of whatever origin is loaded at call time. Both key and value are escaped first, so quotes
     * or line breaks in them cannot end the single-quoted string literals early.
     */
    fun setData(key: String, value: String) {
        MyApplication.logger?.e("key:$key\tvalue:$value")
        val safeKey = escapeJs(key)
        val safeValue = escapeJs(value)
        // On KitKat and later this plain statement is run through evaluateJavascript; the result
        // is ignored because no callback is passed.
        val javascriptCallScript = "window.localStorage.setItem('$safeKey', '$safeValue');"
        // Wrapped in a function so that, run as a javascript: URL on older devices, it returns
        // undefined and does not replace the page's content.
        val jsStr = "javascript:(function(){ var localStorage = window.localStorage;localStorage.setItem('$safeKey','$safeValue'); })()"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(javascriptCallScript, null)
        } else {
            this.loadUrl(jsStr)
        }
    }
}
