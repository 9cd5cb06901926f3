/*
 * Shows the signed-in user's nickname, account, email, phone and avatar, all read from the shared
 * MyApplication instance, and lets the user rename themselves or replace the avatar. A rename goes
 * from the click handler through a dialog to modifyUserName, which updates both the application
 * field and the label on success. An avatar change runs from a bottom dialog to a permission
 * check, then to the camera or gallery, then to a square crop written to header.jpg in the photo
 * folder. The crop result posts a message to mHandler, which uploads the file on mExecutorService
 * and passes the returned URL to modifyUserIconUrl. The crop step needs mDestinationUri set first,
 * and the camera path needs tempPhotoPath set by takePhoto.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.FileStorage
import com.calrezo.SmartFire.utils.SmartHomeSave
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.UCropView.WeiChatCropActivity
import com.calrezo.SmartFire.widget.dialog.MDDialog
import com.calrezo.SmartFire.widget.edittext.ClearEditText
import com.kevin.crop.UCrop
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.apache.http.Header
import org.json.JSONObject

/**
 * 用户中心
 */
class UserCenterActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView runs in onCreate.
     */
    private val titleBar : View by lazy { findViewById<View>(R.id.title_bar) }
    private val imgBack : ImageView by lazy { findViewById<ImageView>(R.id.title_bar_return) }
    private val imgHead : ImageView by lazy { findViewById<ImageView>(R.id.img_head) }
    private val containerImgHead : View by lazy { findViewById<View>(R.id.container_img_head) }
    private val containerNickName : View by lazy { findViewById<View>(R.id.container_me_name) }
    private val txtNickName : TextView by lazy { findViewById<TextView>(R.id.txt_nick_name) }
    private val txtAccount : TextView by lazy { findViewById<TextView>(R.id.txt_me_account) }
    private val txtEmail : TextView by lazy { findViewById<TextView>(R.id.txt_me_email) }
    private val txtPhone : TextView by lazy { findViewById<TextView>(R.id.txt_me_phone) }
    private val containerOfflineRecordManage : View by lazy { findViewById<View>(R.id.container_offline_record_manage) }

    /**
     * Written by takePhoto and read back in onActivityResult; it is not kept in the saved state,
     * so a new instance of the activity starts with null here.
     */
    private var tempPhotoPath: String? = null
    /**
     * Runs the avatar upload off the main thread; a cached pool creates threads as needed and
     * reuses idle ones.
     */
    internal val mExecutorService: ExecutorService = Executors.newCachedThreadPool()
    /**
     * These request codes tell the camera and gallery results apart in onActivityResult; the crop
     * result is recognised there by UCrop.REQUEST_CROP.
     */
    private val CAMERA_REQUEST_CODE = 0x01
    private val GALLERY_REQUEST_CODE = 0x02
    /**
     * Target file of the crop, set in onActivityResult just before startCropActivity, which
     * force-unwraps it.
     */
    private var mDestinationUri: Uri? = null
    /**
     * Message ids for mHandler; only MSG_REST_UPLOAD_HEADER_PHOTO is matched in handleMessage.
     */
    internal val MSG_REST_UPLOAD_HEADER_PHOTO = 10004
    internal val MSG_MODIFY_USER_ICON_URL = 10005

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)

        // Transparent title bar with the back arrow tinted white.
        titleBar.setBackgroundColor(resources.getColor(R.color.transparent))
        imgBack.setColorFilter(resources.getColor(R.color.white))
        // Hidden by default and shown again below only when the package name matches.
        containerOfflineRecordManage.setVisibility(View.GONE)

        imgBack.setOnClickListener(this)
        containerImgHead.setOnClickListener(this)
        containerNickName.setOnClickListener(this)
        containerOfflineRecordManage.setOnClickListener(this)
        imgBack.setOnTouchListener(this)
        containerImgHead.setOnTouchListener(this)

        txtNickName.setText(MyApplication.myApplication.userNickname)
        txtAccount.setText(MyApplication.myApplication.customerUserId)
        txtEmail.setText(MyApplication.myApplication.email)
        txtPhone.setText(MyApplication.myApplication.phoneNum)

        val urlIconUrl = MyApplication.myApplication.urlIconUrl
        // With no stored URL nothing is loaded, so the layout's own image stays in place.
        if(!TextUtils.isEmpty(urlIconUrl)){
            UsefullUtils.loadImage(MyApplication.myApplication, imgHead, urlIconUrl, R.drawable.icon_me_head, true, true)
        }

        // Compares the running application id, so a build with a different id keeps the offline
        // record entry hidden.
        if(MyApplication.myApplication.packageName.equals("com.calrezo.SmartFire")) {
            containerOfflineRecordManage.setVisibility(View.VISIBLE)
        }
    }


    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, such as a cancelled camera, picker or crop, is ignored
        // without a message.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == CAMERA_REQUEST_CODE) {
                    // An empty path means takePhoto did not run in this instance, so there is no
                    // photo to crop.
                    if (!TextUtils.isEmpty(tempPhotoPath)) {
                        val uri = Uri.fromFile(File(tempPhotoPath!!))
                        // Both camera and gallery crops write to the same header.jpg, so each new
                        // crop overwrites the last one and the upload in mHandler finds it by that
                        // fixed name.
                        mDestinationUri = Uri.fromFile(File(SmartHomeSave.getSmarthomePhotoPath(this)
                                + File.separator + "header.jpg"))
                        startCropActivity(uri)
                    } else {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.crop_photo_err))
                    }
                } else if (requestCode == GALLERY_REQUEST_CODE) {
                    if (data == null) {
                        return
                    }
                    // The picker returns the chosen image as a content URI in data.data.
                    if (data.data != null) {
                        mDestinationUri = Uri.fromFile(File(SmartHomeSave.getSmarthomePhotoPath(this)
                                + File.separator + "header.jpg"))
                        startCropActivity(data.data)
                    } else {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.crop_photo_err))
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {// 裁剪后
                    mHandler.sendEmptyMessage(MSG_REST_UPLOAD_HEADER_PHOTO)

                }
            } catch (e: Exception) {
                // Failures while starting the crop, such as a null URI hitting a force-unwrap, are
                // only logged and the user sees nothing.
                MyApplication.logger.e(e)
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        if(v == null){
            return
        }

        // judgeClick filters out repeated taps on the same view id that come too fast, so one tap
        // cannot open two dialogs or send two requests.
        if(!UsefullUtils.judgeClick(v.id)){
            MyApplication.logger.d("点击过快")
            return
        }
        when(v.id) {
            R.id.title_bar_return -> {
                finish()
            }
            R.id.container_img_head -> {
                showSetHeadPicDialog()
            }
            R.id.container_me_name -> {
                val title = MyApplication.myApplication.getString(R.string.title_change_name)
                val hint = MyApplication.myApplication.getString(R.string.hint_change_name)
                // The dialog is prefilled with the current nickname; the callback reads edit0 from
                // the content view, trims it and sends it as is, so an emptied field still reaches
                // modifyUserName.
                showChangeNameDialog(title, hint, MyApplication.myApplication.userNickname, object : MDDialog.OnMultiClickListener {
                    override fun onClick(clickedView: View?, contentView: View?) {
                        if (contentView == null) {
                            return
                        }
                        val editText = contentView!!.findViewById<ClearEditText>(R.id.edit0)
                        val newName = editText.getText().toString().trim()
                        modifyUserName(newName)
                    }

                })
            }
            R.id.container_offline_record_manage -> {
                // Opens AddDeviceActivity with "offline_record_manage" under WEBVIEW_URL; what
                // that value selects is decided by the receiving activity.
                var bundle = Bundle()
                bundle.putString("WEBVIEW_URL", "offline_record_manage")
                openActivity(AddDeviceActivity::class.java, bundle)
            }
            // The dialog buttons share this listener, and each one carries its Dialog as a tag so
            // that dismissDialog can close it before the action runs.
            R.id.set_head_pic_dialog_btn_cancel -> {
                dismissDialog(v)
            }
            R.id.btn_phone_takephoto -> {
                dismissDialog(v)
                // Taking a photo asks for both storage permissions and the camera; choosing a
                // local photo below asks only for storage.
                checkPermissions(object :PerimissionsCallback{
                    override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_is_granted))
                        takePhoto()
                    }

                    override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
                        PermissionDenied(deniedList)
                    }

                }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.CAMERA)
            }
            R.id.btn_local_photo -> {
                dismissDialog(v)
                checkPermissions(object :PerimissionsCallback{
                    override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_is_granted))
                        choosePhoto()
                    }

                    override fun onDenied(deniedList: ArrayList<PermissionEnum>) {

                        ToastUtil.shortInfoTips(MyApplication.myApplication.getString(R.string.Permission_denied))
                        PermissionDenied(deniedList)
                    }

                }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
            }
            else ->{

            }

        }

    }

    /**
     * Enlarges the back arrow and the avatar row to 1.1 while pressed and restores them on release
     * or cancel; returning false lets the click still reach onClick.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if(v == null || event == null){
            return false
        }

        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                v.setScaleX(1.1f)
                v.setScaleY(1.1f)
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                v.setScaleX(1f)
                v.setScaleY(1f)
            }
        }

        return false
    }

    /**
     * Shows the progress HUD, then sends the new name. Every path through the callbacks dismisses
     * the HUD. A response such as {"code":200,"data":{"name":"x"}} stores "x" as the nickname and
     * shows it.
     */
    fun modifyUserName(name: String){
        showHUDProgress()
        HttpManage.getHttpManage().modifyUserName(MyApplication.myApplication, name, object : HttpManage.ResultCallback<String>() {
            override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                if (error == null) {
                    MyApplication.logger.e("modify user name fail");
                } else {
                    MyApplication.logger.e("modify user name fail code:" + error.code + "\tmessage" + error.msg);
                }
                dismissHUMProgress()
                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_change_name_fail))
            }

            override fun onSuccess(code: Int, response: String) {
                MyApplication.logger.d("code:" + code + "\tresponse:" + response)
                try {
                    val jSONObject = JSONObject(response)
                    // A reply without a "code" key counts as success.
                    if(jSONObject.has("code")) {
                        var errCode = jSONObject.getInt("code")
                        // Any other code, for example 401, shows the failure toast followed by the
                        // text httpErrCodeToString maps it to, and stops there.
                        if(errCode != 200){
                            ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_change_name_fail) + "\t" +
                                    UsefullUtils.httpErrCodeToString(errCode))
                            dismissHUMProgress()
                            return
                        }
                    }

                    if(jSONObject.has("data")) {
                        var dataJsonOb = jSONObject.getJSONObject("data")
                        if(dataJsonOb.has("name")) {
                            MyApplication.myApplication.userNickname = dataJsonOb.getString("name")
                            txtNickName.setText(MyApplication.myApplication.userNickname)
                        }
                    }
                } catch (e: Exception) {
                    // A reply that fails to parse is a failure: its toast, not the success toast.
                    MyApplication.logger.e(e)
                    ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_change_name_fail))
                    dismissHUMProgress()
                    return
                }

                dismissHUMProgress()
                ToastUtil.shortSucceedTips(MyApplication.myApplication.getString(R.string.tips_change_name_succeed))
            }

        })
    }

    /**
     * Builds the bottom sheet with the camera, gallery and cancel buttons. Back can close it but a
     * touch outside cannot. The window is shaped after show(): it sits at the bottom, fills the
     * full width, wraps its height and has no decor padding.
     */
    private fun showSetHeadPicDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_set_head_pic_dialog, null)
        val dialog = Dialog(this, R.style.dialog_set_head_pic)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)

        val btnPhoneTakephoto = view.findViewById<Button>(R.id.btn_phone_takephoto)
        val btnLocalPhoto = view.findViewById<Button>(R.id.btn_local_photo)
        val btnCancel = view.findViewById<Button>(R.id.set_head_pic_dialog_btn_cancel)
        // The tag lets onClick reach this Dialog through the clicked button without keeping a
        // field for it.
        btnPhoneTakephoto.tag = dialog
        btnLocalPhoto.tag = dialog
        btnCancel.tag = dialog

        btnPhoneTakephoto.setOnClickListener(this)
        btnLocalPhoto.setOnClickListener(this)
        btnCancel.setOnClickListener(this)

        dialog.show()
        val window = dialog.getWindow()
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.dialog_animation)
        window!!.getDecorView().setPadding(0, 0, 0, 0)
        val lp = window!!.getAttributes()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setAttributes(lp)
    }

    /**
     * Views whose tag is not a Dialog are ignored, so calling this is harmless when no dialog is
     * attached.
     */
    private fun dismissDialog(v: View) {
        val dialog = v.getTag()
        if (dialog != null && dialog is Dialog) {
            dialog.dismiss()
        }
    }

    /**
     * Launches the system camera to write a full-size photo to a file whose path is kept in
     * tempPhotoPath. Before Android N the file gets a timestamped name in the photo folder and is
     * passed as a file URI. From N on, the file comes from FileStorage().createIconFile(),
     * tempPhotoPath is replaced by its path, and a FileProvider content URI with authority
     * packageName + ".fileProvider" is used. The read grant flag is added so the camera app can
     * open that URI.
     */
    private fun takePhoto() {
        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        tempPhotoPath = (SmartHomeSave.getSmarthomePhotoPath(this) + File.separator
                + System.currentTimeMillis() + ".jpg")


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // This timestamped file is used only on the pre-N branch below.
        val file = File(tempPhotoPath!!)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            var photoFile = FileStorage().createIconFile()
            tempPhotoPath = photoFile.path
            uri = FileProvider.getUriForFile(MyApplication.myApplication, MyApplication.myApplication.packageName + ".fileProvider", photoFile)
        } else {
            uri = Uri.fromFile(file)
        }

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE)
    }

    private fun choosePhoto() {
        val intentFromGallery = Intent(Intent.ACTION_PICK, null)
        intentFromGallery.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*")
        startActivityForResult(intentFromGallery, GALLERY_REQUEST_CODE)
    }

    /**
     * Starts WeiChatCropActivity with a fixed 1:1 aspect ratio, reading from uri and writing to
     * mDestinationUri. A null in either throws, and the try block in onActivityResult catches it.
     */
    private fun startCropActivity(uri: Uri?) {
        UCrop.of(uri!!, mDestinationUri!!)
                .withTargetActivity(WeiChatCropActivity::class.java)
                .withAspectRatio(1f, 1f)
                .start(this)
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, and only the network
     * upload is moved to the executor.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_REST_UPLOAD_HEADER_PHOTO -> {
                    // The path has to match the one mDestinationUri was built from in
                    // onActivityResult, or the upload would send a different file.
                    val uploadPhotoFileName = SmartHomeSave.getSmarthomePhotoPath(this@UserCenterActivity) +
                            File.separator + "header.jpg"

                    showHUDProgress()
                    mExecutorService.execute {
                        // uploadImageFile runs on the worker thread and returns the uploaded image
                        // URL; an empty result is taken as failure.
                        val httpResult = HttpManage.getHttpManage().uploadImageFile(MyApplication.myApplication, uploadPhotoFileName)
                        MyApplication.logger.d("httpResult:" + httpResult);
                        if (!TextUtils.isEmpty(httpResult)) {
                            // modifyUserIconUrl is called here on the worker thread, not on the
                            // main thread.
                            modifyUserIconUrl(httpResult)
                        } else {
                            // A failed upload only hides the HUD; no toast is shown.
                            dismissHUMProgress()
                        }

                    }
                }
            }
        }
    }

    /**
     * Adds the uploaded URL under "user_icon" to the stored customer attribute JSON, keeping its
     * other keys, and sends the whole string to the server. For example, a stored {"a":1} with url
     * u becomes {"a":1,"user_icon":"u"}. An empty or unparsable stored value starts from an empty
     * object. On success the server's customersUserAttribute replaces the local copy, and the
     * avatar is reloaded from urlIconUrl read again afterwards.
     */
    internal fun modifyUserIconUrl(url : String) {
        showHUDProgress();

        try {
            var jsonOb : JSONObject
            if(TextUtils.isEmpty(MyApplication.myApplication.customersUserAttribute)) {
                jsonOb = JSONObject()
            } else {
                try {
                    jsonOb = JSONObject(MyApplication.myApplication.customersUserAttribute)
                } catch (e : Exception) {
                    jsonOb = JSONObject()
                }
            }


            jsonOb.put("user_icon", url)
            var userAttributeStr = jsonOb.toString()
            MyApplication.logger.d("userAttributeStr" + userAttributeStr);


            HttpManage.getHttpManage().modifyCustomersUserAttribute(MyApplication.myApplication, userAttributeStr, object : HttpManage.ResultCallback<String>() {
                override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                    if(error == null) {
                        MyApplication.logger.e("modify user icon fail")
                    } else {
                        MyApplication.logger.e("modify user name icon code:" + error.getCode() + "\tmessage" + error.getMsg())
                    }
                    dismissHUMProgress();

                    ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_modify_user_icon_fail));
                }

                override fun onSuccess(code: Int, response: String) {
                    MyApplication.logger.d("code:$code\tresponse:$response");
                    try {
                        val jSONObject = JSONObject(response)
                        if(jSONObject.has("code")) {
                            var errCode = jSONObject.getInt("code")
                            // Any code other than 200 shows the failure toast with the mapped
                            // error text and stops before the local attribute is changed.
                            if(errCode != 200){
                                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_modify_user_icon_fail) + "\t" +
                                        UsefullUtils.httpErrCodeToString(errCode))
                                dismissHUMProgress()
                                return
                            }
                        }

                        if(jSONObject.has("data")) {
                            var dataJsonOb = jSONObject.getJSONObject("data");
                            if(dataJsonOb.has("customersUserAttribute")) {
                                MyApplication.myApplication.customersUserAttribute = dataJsonOb.getString("customersUserAttribute")
                                var urlIconUrl = MyApplication.myApplication.urlIconUrl
                                if (!TextUtils.isEmpty(urlIconUrl)) {
                                    UsefullUtils.loadImage(MyApplication.myApplication, imgHead, urlIconUrl, R.drawable.icon_me_head, true, true)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // A parse failure is a failure: its toast, not the success toast.
                        MyApplication.logger.e(e);
                        ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_modify_user_icon_fail))
                        dismissHUMProgress()
                        return
                    }

                    dismissHUMProgress()
                    ToastUtil.shortSucceedTips(MyApplication.myApplication.getString(R.string.tips_modify_user_icon_succeed));
                }
            });

        } catch (e:Exception) {
            // This catch covers building the JSON and making the request call; the failure toast
            // matches the one onError shows.
            MyApplication.logger.e(e);
            dismissHUMProgress()
            ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_modify_user_icon_fail));
        }

    }
}
