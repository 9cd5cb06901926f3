/*
 * Hosts one web page, picked by the "WEBVIEW_URL" extra, inside MyWebView and acts as the native
 * side of that page. The page calls the overridden hooks (scanVrCode, getPhoto, getContact,
 * configLcWiFi, onShowFileChooser) to ask for scanning, photos, contacts, files or WiFi setup.
 * Results come back through onActivityResult or the compression listener and are pushed into the
 * page through WebUtil. Session values such as the access token are written into the page on the
 * first onPageFinished, and the page is then reloaded once; the tokenSetted flag stops this from
 * looping. A broadcast receiver, registered in onResume and removed in onDestroy, forwards token
 * refreshes, alarms and device-add events to the page. UI work from callbacks is posted to a
 * main-looper handler.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Contacts.People
import android.provider.ContactsContract.CommonDataKinds
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button

import androidx.core.content.FileProvider

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.lorreno.business.DeviceBindBusiness
import com.calrezo.SmartFire.utils.FileStorage
import com.calrezo.SmartFire.utils.SmartHomeSave
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.dialog.MLAlertDialog
import com.calrezo.SmartFire.widget.web.MyWebView
import com.calrezo.SmartFire.widget.web.WebJsNative
import com.calrezo.SmartFire.widget.web.WebUtil
import com.calrezo.SmartFire.widget.web.listener.PageLodeListener
import com.jaeger.library.StatusBarUtil
import com.mm.android.deviceaddmodule.DeviceAddActivity
import com.mm.android.deviceaddmodule.model.DeviceAddModel

import java.io.File
import java.util.ArrayList

import top.zibin.luban.OnCompressListener

/**
 * @describe 添加设备
 */
class AddDeviceActivity : WebBaseActivity(), View.OnClickListener {

    /**
     * True once myReceiver is registered on the application context. It stops every onResume from
     * registering again, and it lets onDestroy unregister only when a registration actually
     * happened.
     */
    private var isRegisted = false
    /**
     * False until onPageFinished has pushed the session values into the page. While it is false,
     * each finished load writes those values and reloads. While it is true, a finished load only
     * hides the progress HUD. A "refresh_token" broadcast that arrives while the activity is
     * paused resets it, so the values are written again after the next load.
     */
    private var tokenSetted = false
    /**
     * The "WEBVIEW_URL" extra. When it is empty or missing, onCreate uses the layout without a
     * header and loadPage opens the add-device page. Any other value chooses the header setup in
     * onCreate and the page in loadPage.
     */
    private var webUrl: String? = null
    /**
     * Resolved on first use, so it must not be touched before setContentLayout in onCreate has
     * inflated one of the two layouts. Both layouts are expected to contain this id.
     */
    private val webMainMap: MyWebView by lazy { findViewById<MyWebView>(R.id.web_main_map) }
    /**
     * Path of the file the camera writes into. takePhoto sets it, and the CAMERA_REQUEST_CODE
     * branch reads it back. On API 24 and above it is replaced by the path of the file created by
     * FileStorage.
     */
    private var tempPhotoPath: String? = null
    /**
     * Starts true and follows onResume and onPause. The receiver reads it to decide whether a
     * token refresh must be written again after the page comes back.
     */
    internal var isPause = true
    /**
     * Last scanned code. It keeps its previous value when a scan result has no "result" extra, and
     * it is still sent to the page in that case.
     */
    internal var vrCode = ""
    /**
     * Last non-empty URL reported by onPageFinished.
     */
    internal var currentUrl = ""
    /**
     * One-shot flag. It is set when a scan result arrives under the debug package name and the
     * page is reloaded. The next onPageStarted writes vrCode and sample form values into the page,
     * then clears the flag.
     */
    private var vrCodeNeedSet = false
    /**
     * onActivityResult tells results apart only by these request codes (10000, 1, 2, 3 and 4), so
     * each must stay distinct.
     */
    val REQUEST_SCAN_VRCODE = 10000
    private val CAMERA_REQUEST_CODE = 1
    private val GALLERY_REQUEST_CODE = 2
    val PICK_CONTACT_REQUEST = 3
    /**
     * Pending callback for a WebView file chooser. It is set only after the permission grant in
     * onShowFileChooser. When nothing is chosen, it is answered with null and cleared, so the page
     * is not left waiting.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private val REQUEST_OPEN_FILE_CHOOSER = 4
    /**
     * Main-looper handler. It moves dialogs, HUD changes and page cleanup onto the UI thread when
     * they are triggered from callers or threads that may not be the UI thread.
     */
    private val handler = AddDeviceHandler(Looper.getMainLooper())

    /**
     * Picks the layout and the header from webUrl, then loads the page. An empty value gives
     * fragement_map with no header. Any other value gives activity_add_device with header, return
     * button and title visible, and the when below then adjusts them. For example, "shareList"
     * keeps the header and gets the device-share title, "manual" hides the header, and an unlisted
     * key such as "work_order" also hides it through else.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webUrl = intent.getStringExtra("WEBVIEW_URL")
        if (TextUtils.isEmpty(webUrl)) {
            setContentLayout(R.layout.fragement_map)
            showHeadView(false)
        } else {
            setContentLayout(R.layout.activity_add_device)
            showHeadView(true)
            showReturnView(true)
            showTitleView(true)
            when (webUrl) {
                "commonProblem",
                "device_more_menu",
                "user_push_manager",
                "not_disturb_period",
                "add_member",
                "manual",
                "region_list" -> {
                    // These pages are shown without the native header.
                    showHeadView(false)
                }
                "offline_record_manage" -> setTitle(getString(R.string.title_offline_record_manage))
                "shareList" -> setTitle(getString(R.string.title_device_share))
                "service_agreement" -> setTitle(getString(R.string.title_calrezo_service_agreement))
                "SMS_remind", "Phone_remind", "Email_remind" -> {
                    // The three remind pages share one service-description title.
                    setTitle(getString(R.string.txt_service_description))
                }
                "inspection_management" -> {
                    // All three header views are hidden, yet a title string is still set.
                    showHeadView(false)
                    showReturnView(false)
                    showTitleView(false)
                    setTitle(getString(R.string.inspection))
                }
                "privacy_policy" -> setTitle(getString(R.string.title_calrezo_privacy_policy))
                else -> showHeadView(false)
            }
        }
        // Must run after setContentLayout, because webMainMap is looked up in the inflated layout.
        loadPage()
    }

    override fun setStatusBar() {
        // Tints the status bar with main_bg, using 50 as the library's alpha argument.
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }


    /**
     * Forwards three app-wide broadcasts to the page. Because it is registered on the application
     * context, it keeps receiving while the activity is paused, until onDestroy unregisters it.
     */
    private val myReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // A null intent or a null action is ignored.
            if (intent == null) {
                return
            }
            try {
                val action = intent.action ?: return
                // The new token is written immediately. If the activity is paused, tokenSetted is
                // also cleared, so the next finished load rewrites all session values and reloads.
                if (action == "refresh_token") {
                    WebUtil.setData(webMainMap, "accessToken", MyApplication.myApplication.access_token)
                    if (isPause) {
                        tokenSetted = false
                    }
                }
                if (action == "on_alarm_com") {
                    // Stores the current epoch milliseconds under "mqtt_message_time", so each
                    // alarm writes a different value.
                    WebUtil.setData(webMainMap, "mqtt_message_time", System.currentTimeMillis().toString())
                }
                if (action == "on_add_device") {
                    // The reload runs onPageFinished again. With tokenSetted true, that call only
                    // hides the HUD.
                    webMainMap.reload()
                }
            } catch (e: Exception) {
                // Any failure while talking to the page is logged and swallowed inside onReceive.
                MyApplication.logger.e(e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the WebView before the paused flag is cleared.
        webMainMap.onResume()
        isPause = false
        // Registration happens only once. A failed register leaves isRegisted false, so the next
        // resume tries again.
        if (!isRegisted) {
            try {
                val filter = IntentFilter()
                filter.addAction("refresh_token")
                filter.addAction("on_add_device")
                filter.addAction("on_alarm_com")
                MyApplication.myApplication.registerReceiver(myReceiver, filter)
                isRegisted = true
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The receiver stays registered while paused; only isPause records the state.
        webMainMap.onPause()
        isPause = true
    }

    override fun onDestroy() {
        // The WebView is destroyed first; the receiver is unregistered next, and super.onDestroy
        // runs last.
        webMainMap.destroy()
        if (isRegisted) {
            // Cleared before the unregister call, so a throwing unregister is not retried later.
            isRegisted = false
            try {
                MyApplication.myApplication.unregisterReceiver(myReceiver)
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }

        }
        super.onDestroy()
    }

    public override fun onStart() {
        super.onStart()
    }

    /**
     * Chooses a branch by request code, and each branch handles its own cancel case.
     * super.onActivityResult runs at the end, except when a branch returns early because data is
     * null or no file callback is pending.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SCAN_VRCODE) {// 扫描二维码/条形码回传
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A missing extra leaves vrCode unchanged, yet it is still passed to the
                    // page's CallbackImeiStr function.
                    val params = data.getStringExtra("result")
                    if (params != null) {
                        vrCode = params
                    }
                    MyApplication.logger.e("vrCode:" + vrCode)
                    WebUtil.evaluateJsFun(webMainMap, "CallbackImeiStr", vrCode)
                    // Only under the debug package name: the flag is set and the page reloaded, so
                    // onPageStarted can prefill the form.
                    if ("com.calrezo.SmartFire.debug" == MyApplication.myApplication.packageName) {
                        vrCodeNeedSet = true
                        webMainMap.reload()
                    }
                }
            } else {
                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.scan_code_fail))
            }

        } else if (requestCode == CAMERA_REQUEST_CODE) {// 用户拍照
            if (resultCode == Activity.RESULT_OK) {
                // The HUD shown here is hidden by the compression listener's onSuccess or onError,
                // or by the catch below.
                showHUDProgress()
                try {
                    // A null tempPhotoPath makes the File constructor throw. The catch then logs
                    // the error and hides the HUD.
                    val file = File(tempPhotoPath)
                    // LuBan压缩
                    UsefullUtils.photoCompress(MyApplication.myApplication, file, compressListener)
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                    dismissHUMProgress()
                }
            } else {
                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_take_photo_fail))
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {// 选择图片
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return
                }
                val selectedUri = data.data
                showHUDProgress()
                // Copying the picked content and starting compression happen on a new worker
                // thread.
                Thread(Runnable {
                    try {
                        // A null URI throws here and lands in the catch.
                        val srcFile = UsefullUtils.copyFile(selectedUri!!)
                        UsefullUtils.photoCompress(MyApplication.myApplication, srcFile, compressListener)
                    } catch (e: Exception) {
                        MyApplication.logger.e(e)
                        // The HUD is a view, so hiding it after a failure is sent back to the UI
                        // thread.
                        runOnUiThread { dismissHUMProgress() }
                    }
                }).start()

            } else {
                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_select_local_photo_fail))
            }
        } else if (requestCode == PICK_CONTACT_REQUEST) {// 根据联系人uri得到手机号
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return
                }
                try {
                    val contactData = data.data
                    // Only the display-name and number columns are read from the picked contact
                    // URI.
                    val projection = arrayOf(People.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER)
                    val cursor = MyApplication.myApplication.getContentResolver().query(contactData!!, projection, null, null, null)
                    // use closes the cursor even when a read throws. An empty cursor makes
                    // getString throw; the catch logs it and nothing reaches the page.
                    cursor!!.use {
                        cursor.moveToFirst()
                        val name = cursor.getString(cursor.getColumnIndex(People.DISPLAY_NAME))
                        var number = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER))
                        // Removes every space from the number, so "123 456 7890" reaches the page
                        // as "1234567890".
                        while (number.contains(" ")) {
                            number = number.replace(" ", "")
                        }
                        WebUtil.onContactGet(webMainMap, name, number)
                    }
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                }

            }
        } else if (requestCode == REQUEST_OPEN_FILE_CHOOSER) {
            // With no pending callback there is nothing to answer, so the result is dropped before
            // super is called.
            if (mFilePathCallback == null) {
                return
            }
            // 未选择文件时回传 null 并释放回调
            if (resultCode != Activity.RESULT_OK || data == null) {
                mFilePathCallback!!.onReceiveValue(null)
                mFilePathCallback = null
                return
            }
            // The picked URI, the intent and the result code are handed, together with this
            // activity, to CompressChosenFileTask on a new thread.
            showHUDProgress()
            Thread(CompressChosenFileTask(this, data.data, data, resultCode)).start()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Queues removal of the device-add form keys on the main looper. Because super.finish is
     * called right after, the removal runs on a later loop turn. onPageFinished clears these keys
     * too, along with the member, netType and contact keys; keep both lists in step when adding
     * form fields.
     */
    override fun finish() {
        handler.post {
            try {
                WebUtil.removeData(webMainMap, "vrCode")
                WebUtil.removeData(webMainMap, "device_add_name")
                WebUtil.removeData(webMainMap, "device_add_address")
                WebUtil.removeData(webMainMap, "device_add_province")
                WebUtil.removeData(webMainMap, "device_add_city")
                WebUtil.removeData(webMainMap, "device_add_lng")
                WebUtil.removeData(webMainMap, "device_add_lat")
                WebUtil.removeData(webMainMap, "deviceAreaName")
                WebUtil.removeData(webMainMap, "deviceAreaId")
                WebUtil.removeData(webMainMap, "deviceTypeName")
                WebUtil.removeData(webMainMap, "deviceTypeId")
                WebUtil.removeData(webMainMap, "imgs_path")
                WebUtil.removeData(webMainMap, "deviceSc")
                WebUtil.removeData(webMainMap, "netTypeJSON")
                WebUtil.removeData(webMainMap, "productId")
                WebUtil.removeData(webMainMap, "scanString")
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
        super.finish()
    }

    override fun onClickedTopLeftButtton(view: View) {
        // The header button steps back through WebView history first and finishes only when there
        // is no history left. onBackPressed and goBack apply the same rule.
        if (webMainMap.canGoBack()) {
            webMainMap.goBack()
        } else {
            finish()
        }
    }


    override fun onBackPressed() {
        if (webMainMap.canGoBack()) {
            webMainMap.goBack()
        } else {
            finish()
        }
    }


    /**
     * Handles the photo dialog's buttons and the cancel button of the file dialog. Each button's
     * tag holds its Dialog, which dismissDialog closes. judgeClick drops clicks that come too
     * quickly for the same view id.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.logger.d("点击过快")
            return
        }
        when (v.id) {
            R.id.btn_local_photo -> {
                // The dialog is closed before the permission request starts.
                dismissDialog(v)
                // 从本地选取
                this.checkPermissionsIgnoreDenied(
                        object : PerimissionsCallback {
                            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                                ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_is_granted))
                                choosePhoto()
                            }

                            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                                ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
                                this@AddDeviceActivity.PermissionDenied(deniedList)
                            }
                        }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE)

            }
            R.id.btn_phone_takephoto -> {
                dismissDialog(v)
                // 拍照
                this.checkPermissionsIgnoreDenied(
                        object : PerimissionsCallback {
                            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                                ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_is_granted))
                                takePhoto()
                            }

                            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                                ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
                                this@AddDeviceActivity.PermissionDenied(deniedList)
                            }
                        }
                        , PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.CAMERA)
            }
            R.id.set_head_pic_dialog_btn_cancel -> {// 取消
                // Cancel only closes the dialog.
                dismissDialog(v)
            }
        }
    }

    // Luban's own listener: the activity's onStart must not double as OnCompressListener.onStart.
    private val compressListener = object : OnCompressListener {
        override fun onStart() {}
        override fun onSuccess(file: File?) = this@AddDeviceActivity.onSuccess(file)
        override fun onError(e: Throwable?) = this@AddDeviceActivity.onError(e)
    }

    /**
     * The HUD is hidden through the handler, because compression can be started from the gallery
     * worker thread. A null file ends the wait without updating the page. Otherwise the file is
     * base64-encoded and passed to the page as a data URL.
     */
    private fun onSuccess(file: File?) {
        handler.post {
            dismissHUMProgress()
        }
        if (file == null) {
            return
        }
        WebUtil.onPhotoSelected(webMainMap, "data:image/png;base64," + UsefullUtils.fileToBase64(file))
    }

    /**
     * Errors only hide the HUD and log; the page is not told.
     */
    private fun onError(e: Throwable?) {
        handler.post {
            dismissHUMProgress()
        }
        if (e != null) {
            MyApplication.logger.e(e)
        }
    }

    override fun goBack() {
        // The same history-first rule as the back button, used by the base class's goBack hook.
        if (webMainMap.canGoBack()) {
            webMainMap.goBack()
        } else {
            finish()
        }
    }

    /**
     * Installs the page listener, adds the "codeScan" bridge, then loads the page for webUrl. On
     * the first load, onPageStarted shows the HUD. onPageFinished sees tokenSetted false, writes
     * the session values, sets the flag and reloads. On the second load, onPageFinished finds the
     * flag set and hides the HUD, so one HUD covers both loads.
     */
    private fun loadPage() {
        webMainMap.pageLodeListener = object : PageLodeListener {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // This runs at the start of the reload that the scan branch of onActivityResult
                // triggered, so the reloaded page finds vrCode already stored.
                if (vrCodeNeedSet) {
                    WebUtil.setData(webMainMap, "vrCode", vrCode)
                    // Sample form values are written only under the debug package name.
                    if ("com.calrezo.SmartFire.debug" == MyApplication.myApplication.packageName) {
                        WebUtil.setData(webMainMap, "device_add_name", "000")
                        WebUtil.setData(webMainMap, "device_add_address", "示例区测试路1号")
                        WebUtil.setData(webMainMap, "device_add_province", "广东省")
                        WebUtil.setData(webMainMap, "device_add_city", "深圳市")
                        WebUtil.setData(webMainMap, "device_add_lng", "114.02597366")
                        WebUtil.setData(webMainMap, "device_add_lat", "22.54605355")
                        WebUtil.setData(webMainMap, "deviceAreaName", "龙岗区")
                        WebUtil.setData(webMainMap, "deviceAreaId", "54")
                        WebUtil.setData(webMainMap, "deviceTypeName", "NB烟雾传感器-电信版")
                        WebUtil.setData(webMainMap, "deviceTypeId", "10002")
                    }
                    vrCodeNeedSet = false
                }
                // A HUD is shown on every load. onPageFinished hides it only once tokenSetted is
                // true.
                showHUDProgress(getString(R.string.loading))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (!TextUtils.isEmpty(url)) {
                    currentUrl = url!!
                }
                // First finished load, or first after a paused token refresh: writes the account
                // values, clears form keys left over from earlier device-add or member sessions,
                // then reloads.
                if (!tokenSetted) {
                    WebUtil.setData(webMainMap, "accessToken", MyApplication.myApplication.access_token)
                    WebUtil.setData(webMainMap, "nickName", MyApplication.myApplication.userNickname)
                    WebUtil.setData(webMainMap, "customerId", MyApplication.myApplication.customerId)
                    WebUtil.setData(webMainMap, "customerUserId", MyApplication.myApplication.customerUserId)
                    WebUtil.setData(webMainMap, "host", HttpManage.host + "/")
                    WebUtil.setData(webMainMap, "server", MyApplication.myApplication.sever)
                    WebUtil.removeData(webMainMap, "vrCode")
                    WebUtil.removeData(webMainMap, "device_add_name")
                    WebUtil.removeData(webMainMap, "device_add_address")
                    WebUtil.removeData(webMainMap, "device_add_province")
                    WebUtil.removeData(webMainMap, "device_add_city")
                    WebUtil.removeData(webMainMap, "device_add_lng")
                    WebUtil.removeData(webMainMap, "device_add_lat")
                    WebUtil.removeData(webMainMap, "deviceAreaName")
                    WebUtil.removeData(webMainMap, "deviceAreaId")
                    WebUtil.removeData(webMainMap, "deviceTypeName")
                    WebUtil.removeData(webMainMap, "deviceTypeId")
                    WebUtil.removeData(webMainMap, "imgs_path")
                    WebUtil.removeData(webMainMap, "netType")
                    WebUtil.removeData(webMainMap, "member_name")
                    WebUtil.removeData(webMainMap, "member_phone")
                    WebUtil.removeData(webMainMap, "member_mailbox")
                    WebUtil.removeData(webMainMap, "member_role")
                    WebUtil.removeData(webMainMap, "member_role_id")
                    WebUtil.removeData(webMainMap, "member_organization")
                    WebUtil.removeData(webMainMap, "member_organization_id")
                    WebUtil.removeData(webMainMap, "member_province")
                    WebUtil.removeData(webMainMap, "member_city")
                    WebUtil.removeData(webMainMap, "member_city_flag")
                    WebUtil.removeData(webMainMap, "member_city_index")
                    WebUtil.removeData(webMainMap, "member_address")
                    WebUtil.removeData(webMainMap, "member_password")
                    WebUtil.removeData(webMainMap, "contact")
                    WebUtil.removeData(webMainMap, "deviceSc")
                    WebUtil.removeData(webMainMap, "netTypeJSON")
                    WebUtil.removeData(webMainMap, "productId")
                    WebUtil.removeData(webMainMap, "scanString")
                    var phoneNum = MyApplication.myApplication.phoneNum
                    // An empty phone number falls back to the email as the login account.
                    phoneNum = if (TextUtils.isEmpty(phoneNum)) MyApplication.myApplication.email else phoneNum

                    WebUtil.setData(webMainMap, "loginAccount", phoneNum)
                    // The release and debug package names, and any unrecognised name, all get the
                    // same channel value. Two other package names get their own.
                    val packageName = MyApplication.myApplication.packageName
                    if (packageName != null && "com.calrezo.SmartFire" == packageName) {
                        WebUtil.setData(webMainMap, "channel", "calrezo")
                    } else if (packageName != null && "com.calrezo.SmartFire.debug" == packageName) {
                        WebUtil.setData(webMainMap, "channel", "calrezo")
                    } else if (packageName != null && "com.other.smartfire" == packageName) {
                        WebUtil.setData(webMainMap, "channel", "other")
                    } else if (packageName != null && "com.allazo.SmartFire" == packageName) {
                        WebUtil.setData(webMainMap, "channel", "allazo")
                    } else {
                        WebUtil.setData(webMainMap, "channel", "calrezo")
                    }
                    tokenSetted = true
                    // The flag is set before the reload, so the reload's onPageFinished takes the
                    // else branch and does not write and reload again.
                    webMainMap.reload()
                } else {
                    dismissHUMProgress()
                }
            }
        }
        // The bridge is added before the first loadUrl, so the page sees "codeScan" from its first
        // load.
        webMainMap.addJavascriptInterface(WebJsNative(this), "codeScan")
        // Maps webUrl keys to pages under webHostUrl. The remind pages, the agreement and the
        // privacy policy choose a Chinese or English file with isZh. An empty or unknown key falls
        // back to add_device.html; for example, "work_order" opens orderList.html.
        if (TextUtils.isEmpty(webUrl)) {
            webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/add_device.html")
        } else {
            when (webUrl) {
                "offline_record_manage" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/offlineRecordList.html")
                "region_list" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/regionShow.html")
                "manual" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/manual.html")
                "commonProblem" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/commonProblem.html")
                "device_more_menu" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/device_more_menu.html")
                "add_member" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/add_member.html")
                "user_push_manager" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/user_push_manager.html")
                "not_disturb_period" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/not_disturb_period.html")
                "work_order" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/orderList.html")
                "shareList" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/shareList.html")
                "SMS_remind", "Phone_remind", "Email_remind" -> {
                    if (UsefullUtils.isZh(this@AddDeviceActivity)) {
                        webMainMap.loadUrl("https://io.vendor.example/miscellaneous/PushService/" + webUrl + "_zh.html")
                    } else {
                        webMainMap.loadUrl("https://io.vendor.example/miscellaneous/PushService/" + webUrl + "_en.html")
                    }
                }
                "inspection_management" -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/inspection_management.html")
                "service_agreement" -> if (UsefullUtils.isZh(this@AddDeviceActivity)) {
                    webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/user/zh-Hans/smartfire_use_agreement.html")
                } else {
                    webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/user/en/smartfire_use_agreement.html")
                }
                "privacy_policy" -> if (UsefullUtils.isZh(this@AddDeviceActivity)) {
                    webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/user/zh-Hans/smartfire_privacy_policy.html")
                } else {
                    webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/user/en/smartfire_privacy_policy.html")
                }
                else -> webMainMap.loadUrl(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/add_device.html")
            }
        }
    }


    override fun scanVrCode() {
        // Each page hook posts to the handler, so dialogs and activity starts run on the main
        // thread.
        handler.post(ScanVrCodeTask(this))
    }

    override fun getPhoto() {
        // Opens the take-photo or choose-photo dialog, whose buttons are handled by onClick.
        handler.post { showSetHeadPicDialog() }
    }

    override fun getContact() {
        handler.post(PickContactTask(this))
    }

    /**
     * Reuses the photo-dialog layout: the take-photo button is relabelled "open file" and the
     * local-photo button "share file". These two buttons get their own listeners instead of
     * onClick, so they never reach the camera or gallery branches. Only cancel goes through
     * onClick, which just dismisses the dialog.
     */
    override fun onDownLoadFileSucceed(filePath: String) {
        val holderView = LayoutInflater.from(this).inflate(R.layout.layout_set_head_pic_dialog, null)
        val dialog = Dialog(this, R.style.dialog_set_head_pic)
        dialog.setContentView(holderView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)

        val shareAndOpenFileButton = holderView.findViewById<Button>(R.id.btn_phone_takephoto)
        val sharFileButton = holderView.findViewById<Button>(R.id.btn_local_photo)
        val cancelButton = holderView.findViewById<Button>(R.id.set_head_pic_dialog_btn_cancel)
        shareAndOpenFileButton.setText(R.string.title_open_file)
        sharFileButton.setText(R.string.title_share_file)

        shareAndOpenFileButton.tag = dialog
        sharFileButton.tag = dialog
        cancelButton.tag = dialog
        shareAndOpenFileButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The file is opened even when v is null; only the dismiss needs the view and its
                // tag.
                UsefullUtils.openFile(this@AddDeviceActivity, filePath)
                if (v == null) {
                    return
                }
                dismissDialog(v)
            }

        })
        sharFileButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                UsefullUtils.shareFile(this@AddDeviceActivity, filePath)
                if (v == null) {
                    return
                }
                dismissDialog(v)
            }

        })
        cancelButton.setOnClickListener(this)
        dialog.show()

        val window = dialog.window
        // The window is adjusted after show: aligned to the bottom, full width, content height,
        // with no decor padding.
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialog_animation)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
    }

    /**
     * Asks whether to configure WiFi. On confirm, if the SDK initialised, a DeviceBindBusiness is
     * installed in DeviceAddModel before DeviceAddActivity opens with sn, sc, scanString,
     * bindParams and needBind in its bundle. Cancel goes to ConfigLcWiFiCancelListener.
     */
    override fun configLcWiFi(sn: String, sc: String?, scanString: String?, bindParams: String?, needBind: Boolean) {
        handler.post {
        // 提示需要配置WiFi的alertDialog
        val builder = MLAlertDialog.Builder(this)
        builder.setTitle("")
        builder.setMessage(MyApplication.myApplication.getString(R.string.msg_need_config_wifi))
        builder.setPositiveButton(MyApplication.myApplication.getString(R.string.ok_button)) { di, which ->
            if (!MyApplication.myApplication.leSDKInitSucceed) {
                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_init_le_change_sdk_fail))
                return@setPositiveButton
            }
            val bundle = Bundle()
            bundle.putString("device_sn", sn)
            bundle.putString("device_sc", sc)
            bundle.putString("scan_string", scanString)
            bundle.putString("bind_params", bindParams)
            bundle.putBoolean("need_re_bind", needBind)
            DeviceAddModel.setDeviceBindBusiness(DeviceBindBusiness(this@AddDeviceActivity, sn, bindParams, needBind))
            this@AddDeviceActivity.openActivity(DeviceAddActivity::class.java, bundle)
        }
        builder.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel), ConfigLcWiFiCancelListener())
        builder.create()
        builder.show()
        }
    }

    /**
     * Bottom-aligned, full-width dialog. Every button carries the dialog in its tag, so onClick
     * can close it without a field holding it.
     */
    private fun showSetHeadPicDialog() {
        val holderView = LayoutInflater.from(this).inflate(R.layout.layout_set_head_pic_dialog, null)
        val dialog = Dialog(this, R.style.dialog_set_head_pic)
        dialog.setContentView(holderView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)

        val takePhotoButton = holderView.findViewById<Button>(R.id.btn_phone_takephoto)
        val localPhotoButton = holderView.findViewById<Button>(R.id.btn_local_photo)
        val cancelButton = holderView.findViewById<Button>(R.id.set_head_pic_dialog_btn_cancel)

        takePhotoButton.tag = dialog
        localPhotoButton.tag = dialog
        cancelButton.tag = dialog
        takePhotoButton.setOnClickListener(this)
        localPhotoButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        dialog.show()
        val window = dialog.window

        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialog_animation)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
    }

    /**
     * Tags that are null or not a Dialog are ignored.
     */
    private fun dismissDialog(view: View) {
        val tag = view.tag
        if (tag != null && tag is Dialog) {
            tag.dismiss()
        }
    }

    /**
     * Builds the camera intent with an output URI. Below API 24, this is a file URI for
     * tempPhotoPath. From API 24, it is a FileProvider content URI with authority packageName +
     * ".fileProvider", and tempPhotoPath switches to the FileStorage file. The authority must
     * match a provider declared for the app.
     */
    private fun takePhoto() {
        val getImageByCamera = Intent("android.media.action.IMAGE_CAPTURE")
        // The file is named after the current epoch milliseconds in the app's photo directory.
        tempPhotoPath = SmartHomeSave.getSmarthomePhotoPath(this) + File.separator + System.currentTimeMillis() + ".jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 对目标app临时授予读权限
            // The camera app is given temporary read access to the passed URI.
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val photoFile = File(tempPhotoPath!!)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val file = FileStorage().createIconFile()
            tempPhotoPath = file.path
            uri = FileProvider.getUriForFile(MyApplication.myApplication, MyApplication.myApplication.packageName + ".fileProvider", file)
        } else {
            uri = Uri.fromFile(photoFile)
        }
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE)
    }

    /**
     * @brief 从相册中选取图片
     */
    private fun choosePhoto() {
        // Picks one item from external images; the returned URI is handled by the
        // GALLERY_REQUEST_CODE branch.
        val getImage = Intent(Intent.ACTION_PICK, null)
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(getImage, GALLERY_REQUEST_CODE)
    }

    /**
     * Returns false when either argument is null, which tells WebView the request is not handled.
     * Otherwise it returns true at once, while the permission request is still pending. The
     * callback is answered later in onActivityResult after a grant, or with null right away on
     * denial.
     */
    fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                          fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        if (filePathCallback == null || fileChooserParams == null) {
            return false
        }
        this@AddDeviceActivity.checkPermissionsIgnoreDenied(
                object : PerimissionsCallback {
                    override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_is_granted))
                        // The callback is stored only on grant; a denial answers it directly,
                        // without touching mFilePathCallback.
                        mFilePathCallback = filePathCallback
                        startActivityForResult(fileChooserParams!!.createIntent(), REQUEST_OPEN_FILE_CHOOSER)
                    }

                    override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
                        this@AddDeviceActivity.PermissionDenied(deniedList)
                        filePathCallback.onReceiveValue(null)
                    }
                }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
        return true
    }

}
