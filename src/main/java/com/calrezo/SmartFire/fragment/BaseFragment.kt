/*
 * onViewCreated finds the web view, exposes the WebJsNative bridge, registers an app-wide receiver
 * for three actions and then calls the subclass's loadPage; onDestroyView undoes the receiver and
 * the view. Entry methods such as scanVrCode, getPhoto and configLcWiFi post their work to a
 * main-looper handler, request permissions through the host BaseActivity and start other
 * activities. Their results come back in onActivityResult and reach the page through WebUtil.
 * tokenSetted, isPause and the shared needResetAlarmCacheInfo flag decide when login data and
 * alarm timestamps are written into the page again.
 */
package com.calrezo.SmartFire.fragment

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.BaseActivity
import com.calrezo.SmartFire.activity.MainActivity
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.lorreno.business.DeviceBindBusiness
import com.calrezo.SmartFire.utils.FileStorage
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.dialog.MLAlertDialog
import com.calrezo.SmartFire.widget.web.MyWebView
import com.calrezo.SmartFire.widget.web.WebJsNative
import com.calrezo.SmartFire.widget.web.WebUtil
import com.calrezo.SmartFire.widget.web.listener.PageLodeListener
import com.libzxing.activity.CaptureActivity
import com.mm.android.deviceaddmodule.DeviceAddActivity
import com.mm.android.deviceaddmodule.model.DeviceAddModel
import com.mm.android.mediaplaymodule.MediaPlayActivity
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.ArrayList

/**
 * 首页、地图、报警记录三个网页标签的基类：加载网页（加载失败时加载本地页面），
 * 写入登录信息到 localStorage，转发广播给网页，实现 JS 接口 codeScan
 */
abstract class BaseFragment : Fragment() {

    /**
     * Becomes true once a finished load has written the login data; reset to false when a token
     * refresh arrives while paused, so the next finished load writes everything again.
     */
    var tokenSetted = false
    private var isPause = true
    private var tempPhotoPath: String? = null
    private lateinit var webMainMap: MyWebView
    /**
     * Main-looper handler; the entry methods post through it so they work when called off the main
     * thread.
     */
    private val handler = MainThreadHandler(Looper.getMainLooper())

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, and the cast
     * assumes the host is a BaseActivity.
     */
    private val baseActivity: BaseActivity
        get() = requireActivity() as BaseActivity

    private val myReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            try {
                // Each action updates the page through WebUtil: a refreshed token, the current
                // time in milliseconds under mqtt_message_time for an alarm, or a device's serial
                // and data, with missing extras sent as empty strings.
                when (action) {
                    "refresh_token" -> {
                        // The new token is written straight away; while paused, tokenSetted is
                        // also cleared so the next finished load writes the full set.
                        WebUtil.setData(webMainMap, "accessToken", MyApplication.myApplication.access_token)
                        if (isPause) {
                            tokenSetted = false
                        }
                    }
                    "on_alarm_com" -> WebUtil.setData(webMainMap, "mqtt_message_time", System.currentTimeMillis().toString())
                    "on_device_msg_rec" -> WebUtil.onRecDevData(webMainMap, intent.getStringExtra("devSerial") ?: "",
                            intent.getStringExtra("devData") ?: "")
                }
            } catch (e: Exception) {
                // Exceptions from page updates are logged and swallowed, so none escapes
                // onReceive.
                MyApplication.logger.e(e)
            }
        }
    }

    // 单独的压缩回调：Fragment 自己的 onStart 是生命周期方法
    private val compressListener = object : OnCompressListener {
        override fun onStart() {
        }

        override fun onSuccess(file: File?) {
            // Dismissal is posted to the main handler first, so it happens even when file is null;
            // the gallery path calls compression from a worker thread.
            handler.post(DismissProgressOnSuccess)
            if (file == null) {
                return
            }
            // The page receives a data URL: the fixed PNG prefix followed by the Base64 of the
            // compressed file.
            WebUtil.onPhotoSelected(webMainMap, "data:image/png;base64," + UsefullUtils.fileToBase64(file))
        }

        override fun onError(e: Throwable?) {
            handler.post(DismissProgressOnError)
            if (e != null) {
                MyApplication.logger.e(e)
            }
        }
    }

    /**
     * Called once, at the end of onViewCreated, after the web view, bridge and receiver are ready.
     */
    abstract fun loadPage()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragement_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webMainMap = view.findViewById(R.id.web_main_map)
        // Page scripts reach WebJsNative, built around this fragment, under the name codeScan.
        webMainMap.addJavascriptInterface(WebJsNative(this), "codeScan")
        val filter = IntentFilter()
        filter.addAction("refresh_token")
        filter.addAction("on_alarm_com")
        filter.addAction("on_device_msg_rec")
        // Registered on the application context, so it outlives the view unless onDestroyView
        // unregisters it.
        MyApplication.myApplication.registerReceiver(myReceiver, filter)
        loadPage()
    }

    override fun onResume() {
        super.onResume()
        webMainMap.onResume()
        isPause = false
        // EMQ 断开过，报警可能漏收，让网页重新取报警
        if (needResetAlarmCacheInfo) {
            // The flag lives in the companion object and is shared by every subclass instance, so
            // only the first fragment to resume after it is set writes the timestamp.
            needResetAlarmCacheInfo = false
            WebUtil.setData(webMainMap, "mqtt_message_time", System.currentTimeMillis().toString())
        }
    }

    override fun onPause() {
        super.onPause()
        webMainMap.onPause()
        isPause = true
    }

    override fun onDestroyView() {
        // Unregistering comes first because the receiver writes into the web view that is
        // destroyed next.
        MyApplication.myApplication.unregisterReceiver(myReceiver)
        webMainMap.destroy()
        super.onDestroyView()
    }

    /**
     * 加载网页，加载失败时加载本地页面；第一次加载完成后写入登录信息并刷新
     */
    fun loadPage(url: String, assetUrl: String) {
        // Each call replaces the listener, so only the most recent assetUrl serves as the
        // fallback.
        webMainMap.pageLodeListener = object : PageLodeListener {
            override fun onPageStarted(view: WebView?, pageUrl: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, pageUrl: String?) {
                // After the first injection, later finishes return here, including the one from
                // the reload below, which stops a reload loop.
                if (tokenSetted) {
                    return
                }
                val application = MyApplication.myApplication
                WebUtil.setData(webMainMap, "accessToken", application.access_token)
                WebUtil.setData(webMainMap, "nickName", application.userNickname)
                WebUtil.setData(webMainMap, "customerId", application.customerId)
                WebUtil.setData(webMainMap, "customerUserId", application.customerUserId)
                WebUtil.setData(webMainMap, "host", HttpManage.host + "/")
                WebUtil.setData(webMainMap, "server", application.sever)
                WebUtil.setData(webMainMap, "loginAccount", if (TextUtils.isEmpty(application.phoneNum)) application.email else application.phoneNum)
                // Picked from the application's package name; any package not listed gets the
                // default value.
                WebUtil.setData(webMainMap, "channel", when (application.packageName) {
                    "com.other.smartfire" -> "other"
                    "com.allazo.SmartFire" -> "allazo"
                    else -> "calrezo"
                })
                tokenSetted = true
                webMainMap.reload()
            }

            override fun onPageFailed(view: WebView?, pageUrl: String?) {
                // Falls back once: if the asset page itself fails, pageUrl equals assetUrl and
                // nothing more is loaded.
                if (pageUrl != assetUrl) {
                    webMainMap.loadUrl(assetUrl)
                }
            }
        }
        webMainMap.loadUrl(url)
    }

    /**
     * True when the web view consumed the back press by stepping back in its history; false leaves
     * it to the caller.
     */
    fun goBack(): Boolean {
        if (webMainMap.canGoBack()) {
            webMainMap.goBack()
            return true
        }
        return false
    }

    /**
     * Runs action on grant; on denial passes the refused permissions to the host activity's
     * PermissionDenied.
     */
    private fun permissionsCallback(action: () -> Unit) = object : PerimissionsCallback {
        override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
            action()
        }

        override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
            baseActivity.PermissionDenied(deniedList)
        }
    }

    fun showProgress() {
        handler.post { MainActivity.showProgress() }
    }

    fun dismissProgress() {
        handler.post { MainActivity.dismissProgress() }
    }

    fun scanVrCode() {
        handler.post {
            baseActivity.checkPermissions(permissionsCallback {
                startActivityForResult(Intent(requireContext(), CaptureActivity::class.java), REQUEST_SCAN_VRCODE)
            }, PermissionEnum.CAMERA, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
        }
    }

    fun getContact() {
        handler.post {
            baseActivity.checkPermissions(permissionsCallback {
                val intent = Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"))
                // The phone_v2 directory type limits the picker to phone-number rows, so the
                // returned URI points at a single number.
                intent.type = "vnd.android.cursor.dir/phone_v2"
                startActivityForResult(intent, PICK_CONTACT_REQUEST)
            }, PermissionEnum.READ_CONTACTS)
        }
    }

    fun callContact(phone: String) {
        handler.post {
            baseActivity.checkPermissions(permissionsCallback {
                // ACTION_CALL places the call without the dialer's confirmation step, which is why
                // CALL_PHONE is required; phone goes into the tel URI as given.
                startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
            }, PermissionEnum.CALL_PHONE)
        }
    }

    fun shareAction(code: String) {
        handler.post { MainActivity.shareDevice(code) }
    }

    fun getPhoto() {
        handler.post { showSetHeadPicDialog() }
    }

    private fun showSetHeadPicDialog() {
        val holderView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_set_head_pic_dialog, null)
        val dialog = Dialog(requireContext(), R.style.dialog_set_head_pic)
        dialog.setContentView(holderView)
        dialog.setCanceledOnTouchOutside(false)
        holderView.findViewById<View>(R.id.btn_phone_takephoto).setOnClickListener {
            dialog.dismiss()
            // The camera and gallery buttons use checkPermissionsIgnoreDenied, unlike the other
            // entry points, which use checkPermissions.
            baseActivity.checkPermissionsIgnoreDenied(permissionsCallback { takePhoto() },
                    PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.CAMERA)
        }
        holderView.findViewById<View>(R.id.btn_local_photo).setOnClickListener {
            dialog.dismiss()
            baseActivity.checkPermissionsIgnoreDenied(permissionsCallback {
                val intent = Intent(Intent.ACTION_PICK, null)
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                startActivityForResult(intent, GALLERY_REQUEST_CODE)
            }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
        }
        holderView.findViewById<View>(R.id.set_head_pic_dialog_btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        // Window settings come after show: docked at the bottom, full width, height wrapping the
        // content, with no decor padding.
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialog_animation)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
    }

    private fun takePhoto() {
        // The path is kept in a field because onActivityResult reads the photo from this file, not
        // from the result intent.
        val file = FileStorage().createIconFile()
        tempPhotoPath = file.path
        // The authority, package name plus ".fileProvider", must match the provider declared for
        // the app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(MyApplication.myApplication, MyApplication.myApplication.packageName + ".fileProvider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results show a toast for scan, camera and gallery requests; a cancelled contact
        // pick ends silently.
        if (resultCode != Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SCAN_VRCODE -> ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.scan_code_fail))
                CAMERA_REQUEST_CODE -> ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_take_photo_fail))
                GALLERY_REQUEST_CODE -> ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_select_local_photo_fail))
            }
            return
        }
        when (requestCode) {
            REQUEST_SCAN_VRCODE -> {
                val vrCode = data?.getStringExtra("result") ?: return
                WebUtil.evaluateJsFun(webMainMap, "CallbackImeiStr", vrCode)
            }
            CAMERA_REQUEST_CODE -> {
                MainActivity.showProgress()
                // Compresses the file the camera wrote; compressListener dismisses the progress
                // and hands the result to the page.
                UsefullUtils.photoCompress(MyApplication.myApplication, File(tempPhotoPath!!), compressListener)
            }
            GALLERY_REQUEST_CODE -> {
                val selectedUri = data?.data ?: return
                MainActivity.showProgress()
                // copyFile reads the content URI, so this runs on a new thread; if copying or
                // starting compression throws, the listener never fires and the dismissal is
                // posted here instead.
                Thread {
                    try {
                        UsefullUtils.photoCompress(MyApplication.myApplication, UsefullUtils.copyFile(selectedUri), compressListener)
                    } catch (e: Exception) {
                        handler.post(DismissProgressOnError)
                        MyApplication.logger.e(e)
                    }
                }.start()
            }
            PICK_CONTACT_REQUEST -> {
                val contactUri = data?.data ?: return
                // Projection order fixes the columns: 0 is the display name, 1 the number.
                val projection = arrayOf(CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER)
                MyApplication.myApplication.contentResolver.query(contactUri, projection, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Spaces are removed from the number: "123 456 789" becomes "123456789";
                        // null columns become empty strings.
                        WebUtil.onContactGet(webMainMap, cursor.getString(0) ?: "", (cursor.getString(1) ?: "").replace(" ", ""))
                    }
                }
            }
        }
    }

    /**
     * 乐橙设备配网：确认后交给配网页面，配网后由 DeviceBindBusiness 绑定
     */
    fun configLcWiFi(sn: String, sc: String?, scanString: String?, bindParams: String?, needBind: Boolean) {
        handler.post {
            val builder = MLAlertDialog.Builder(requireActivity())
            builder.setTitle("")
            builder.setMessage(MyApplication.myApplication.getString(R.string.msg_need_config_wifi))
            builder.setPositiveButton(MyApplication.myApplication.getString(R.string.ok_button)) { _, _ ->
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
                // The bind handler is set on DeviceAddModel before the add activity starts, so it
                // is in place when configuration ends.
                DeviceAddModel.setDeviceBindBusiness(DeviceBindBusiness(requireActivity(), sn, bindParams, needBind))
                startActivity(Intent(requireContext(), DeviceAddActivity::class.java).putExtras(bundle))
            }
            builder.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel), ConfigLcWiFiCancelListener())
            builder.create()
            builder.show()
        }
    }

    /**
     * 打开乐橙摄像头页面
     */
    fun openLcIpcUi(deviceInfoJson: String) {
        handler.post {
            startActivity(Intent(requireContext(), MediaPlayActivity::class.java).putExtra("device_info", deviceInfoJson))
        }
    }

    companion object {
        /**
         * EMQ 连接失败或断开时置为 true
         */
        var needResetAlarmCacheInfo = false
        /**
         * Request codes that onActivityResult uses to tell the four results apart; they must stay
         * distinct.
         */
        private const val REQUEST_SCAN_VRCODE = 10000
        private const val CAMERA_REQUEST_CODE = 1
        private const val GALLERY_REQUEST_CODE = 2
        private const val PICK_CONTACT_REQUEST = 3
    }
}
