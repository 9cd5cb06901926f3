/*
 * Exposes a set of JavaScript-callable entry points that let page script in a WebView reach native
 * code: each call is handed on to the single host, a fragment or an activity, that built the
 * bridge. The host is held weakly, so a host that is gone turns each call into a logged exception
 * instead of a crash. Most methods forward at once on the thread that invoked them. goBack is
 * first posted to the main looper. downFileTap saves a URL into the downloads folder through OkGo
 * and reports the saved path back to an activity host.
 */
package com.calrezo.SmartFire.widget.web

import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.WebBaseActivity
import com.calrezo.SmartFire.fragment.BaseFragment
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.io.File
import java.lang.ref.WeakReference

class WebJsNative {

    /**
     * Only one of these two references is ever set, by whichever constructor ran. The other stays
     * null, so every forwarding method's second null check skips the unused branch.
     */
    private var fragment: WeakReference<BaseFragment>? = null
    private var activity: WeakReference<WebBaseActivity>? = null

    /**
     * The handler is bound to the main looper, and only goBack uses it. JavaScript interface calls
     * arrive on a WebView background thread, not the UI thread.
     */
    private var mHandle = Handler(Looper.getMainLooper())

    constructor(baseFragment: BaseFragment) {
        this.fragment = WeakReference(baseFragment)
    }

    constructor(activity: WebBaseActivity) {
        this.activity = WeakReference(activity)
    }

    @JavascriptInterface
    fun logJs(tag: String, msg: String){
        MyApplication.logger.e(tag, msg)
    }

    @JavascriptInterface
    fun getPhoto() {
        // The forwarding pattern used throughout: if the weak referent has been collected, get()
        // returns null, and the !! throws a NullPointerException. That exception, like any
        // exception thrown by the host method, is caught and logged, so nothing propagates back
        // into the page.
        if (fragment != null) {
            try {
                fragment!!.get()!!.getPhoto()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.getPhoto()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }
    @JavascriptInterface
    fun scanVrCode() {
        if (fragment != null) {
            try {
                fragment!!.get()!!.scanVrCode()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.scanVrCode()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    @JavascriptInterface
    fun showProgress() {
        if (fragment != null) {
            try {
                fragment!!.get()!!.showProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.showProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    @JavascriptInterface
    fun dismissProgress() {
        if (fragment != null) {
            try {
                fragment!!.get()!!.dismissProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.dismissProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    @JavascriptInterface
    fun goBack() {
        // Navigation is posted to the main thread rather than run on the calling JavaScript
        // thread, so the host's goBack runs where UI changes are allowed.
        mHandle.post(object:Runnable{
            override fun run() {
                if (fragment != null) {
                    try {
                        fragment!!.get()!!.goBack()
                    } catch (e: Exception) {
                        MyApplication.logger.e(e)
                    }
                }
                if (activity != null) {
                    try {
                        activity!!.get()!!.goBack()
                    } catch (e: Exception) {
                        MyApplication.logger.e(e)
                    }
                }
            }
        })
    }

    @JavascriptInterface
    fun getContact() {
        if (fragment != null) {
            try {
                fragment!!.get()!!.getContact()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.getContact()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    @JavascriptInterface
    fun callContact(phone: String) {
        if (fragment != null) {
            try {
                fragment!!.get()!!.callContact(phone)
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.callContact(phone)
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    @JavascriptInterface
    fun shareAction(code: String) {
        if (fragment != null) {
            try {
                fragment!!.get()!!.shareAction(code)
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.shareAction(code)
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    @JavascriptInterface
    fun copyAction(url: String) {
        MyApplication.logger.d("url:$url")
        // The text goes to the system clipboard through the application context, so this call does
        // not depend on the host still being alive.
        val clipboard = MyApplication.myApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setText(url)
        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.tips_copy_succeed))
    }

    @JavascriptInterface
    fun downFileTap(url: String) {
        MyApplication.logger.d("url:$url")
        showProgress()
        val lastIndex = url.lastIndexOf("/")
        MyApplication.logger.d("lastIndex:$lastIndex")
        // the part after the last slash is used as the file name
        val fileName: String = if (lastIndex < 0) {
            url
        } else {
            url.substring(lastIndex + 1)
        }
        MyApplication.logger.d("fileName:$fileName")
        // The path stays empty when getDownloadsContainer returns null. That case is caught by the
        // isEmpty check below, which hides the progress shown above and reports failure before any
        // request starts.
        var downloadPath = ""
        val downloadsContainer = UsefullUtils.getDownloadsContainer()
        if (downloadsContainer != null) {
            downloadPath = downloadsContainer.absolutePath
        }

        if (TextUtils.isEmpty(downloadPath)) {
            dismissProgress()
            ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_download_fail))
            return
        }
        // FileCallback writes the response body into downloadPath under fileName. The request is
        // tagged with the application object, so it can be found by that tag later.
        OkGo.get<File>(url).tag(MyApplication.myApplication)
            .execute(object : FileCallback(downloadPath, fileName) {
                // Both the success and error callbacks hide the progress indicator that was shown
                // before the request. A null response or a null file body is reported with the
                // same failure toast as a network error.
                override fun onSuccess(response: Response<File>?) {
                    dismissProgress()
                    if(response == null){
                        ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_download_fail))
                    }else{
                        val file = response.body()
                        if(file == null){
                            ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_download_fail))
                        }else{
                            val absolutePath = file.absolutePath
                            MyApplication.logger.d("file:$absolutePath")
                            // The saved path is delivered only to an activity host; with a
                            // fragment host, success produces just the log line.
                            if (activity != null) {
                                try {
                                    activity!!.get()!!.onDownLoadFileSucceed(absolutePath)
                                } catch (e: Exception) {
                                    MyApplication.logger.e(e)
                                }
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    MyApplication.logger.d("onFinish")
                }

                override fun downloadProgress(progress: Progress?) {
                    super.downloadProgress(progress)
                    if(progress != null){
                        MyApplication.logger.d("progress:${progress.toString()}")
                    }

                }

                override fun onError(response: Response<File>?) {
                    super.onError(response)
                    dismissProgress()
                    ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_download_fail))
                    if(response != null){
                        MyApplication.logger.e("code:${response.code()}")
                    }
                }

                override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    MyApplication.logger.d("onStart")
                }
            })
    }

    @JavascriptInterface
    fun configLcWiFi(sn: String, sc: String?, scanString: String?, bindParams: String?, needBind: String?) {
        if (fragment != null) {
            try {
                // needBind arrives as a string and becomes true only when it equals "1". Null, "0"
                // or any other value passes false.
                fragment!!.get()!!.configLcWiFi(sn, sc, scanString, bindParams, needBind == "1")
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.configLcWiFi(sn, sc, scanString, bindParams, needBind == "1")
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    @JavascriptInterface
    fun openLcIpcUi(deviceInfoJson: String) {
        MyApplication.logger.d("deviceInfoJson:$deviceInfoJson")
        // Opening the device UI requires the SDK flag on the application to be set. Otherwise the
        // user sees an error toast, and neither host is called.
        if (!MyApplication.myApplication.leSDKInitSucceed) {
            ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_init_le_change_sdk_fail))
            return
        }
        if (fragment != null) {
            try {
                fragment!!.get()!!.openLcIpcUi(deviceInfoJson)
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        if (activity != null) {
            try {
                activity!!.get()!!.openLcIpcUi(deviceInfoJson)
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }
}
