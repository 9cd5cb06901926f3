/*
 * Runs the "me" tab: it shows the signed-in user's cached profile and routes taps on its rows to
 * other screens, dialogs and server calls. Profile values are read from the application-level
 * singleton in onResume and written back there when a name, icon or account request succeeds, so
 * every screen shares one copy. Changing the head picture goes camera or gallery →
 * onActivityResult → square crop → a main-thread handler message → modifyUserIconUrl. Each server
 * call shows MainActivity's progress indicator first and must reach dismissProgress on every
 * branch. Most navigation goes through the MainActivity.getInstance() singleton rather than this
 * fragment's own context.
 */
package com.calrezo.SmartFire.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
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
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.AboutActivity
import com.calrezo.SmartFire.activity.AddDeviceActivity
import com.calrezo.SmartFire.activity.MainActivity
import com.calrezo.SmartFire.activity.MemberManageActivity
import com.calrezo.SmartFire.activity.OrganizationManageActivity
import com.calrezo.SmartFire.activity.PasswordResetActivity
import com.calrezo.SmartFire.activity.RegionManageActivity
import com.calrezo.SmartFire.activity.SecurityAuditActivity
import com.calrezo.SmartFire.activity.SettingActivity
import com.calrezo.SmartFire.activity.UserCenterActivity
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.FileStorage
import com.calrezo.SmartFire.utils.SmartHomeSave
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.UCropView.WeiChatCropActivity
import com.calrezo.SmartFire.widget.dialog.MDDialog
import com.calrezo.SmartFire.widget.dialog.MLAlertDialog
import com.calrezo.SmartFire.widget.edittext.ClearEditText
import com.kevin.crop.UCrop
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.apache.http.Header
import org.json.JSONObject

/**
 * Is both the click and the touch listener for its rows, so one onClick handles every tappable
 * view, including the buttons of the head-picture dialog.
 */
class MeFragment : Fragment(), View.OnTouchListener, View.OnClickListener {

    /**
     * Head image; it is reloaded in onResume and again after a new icon URL is saved, with
     * icon_me_head as the placeholder.
     */
    private var imgHaead: ImageView? = null
    private var txtNickNameTop: TextView? = null
    private var containerNickName: View? = null
    private var txtNickName: TextView? = null
    private var txtAccount: TextView? = null
    private var txtEmail: TextView? = null
    private var txtPhone: TextView? = null
    private var containerExitAccount: View? = null
    private var containerSetting: View? = null
    private var containerFeedback: View? = null
    private var containerInspection: View? = null
    private var containerImgHead: View? = null
    private var containerResetPassword: View? = null
    private var containerProgram: View? = null
    private var txtMemberMana: TextView? = null
    private var txtOrganizationMana: TextView? = null
    private var txtRegionMana: TextView? = null
    private var txtSecurityAudit: TextView? = null

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imgDeviceShare: ImageView

    private lateinit var containerMeManual: View
    private lateinit var containerMeCommonProblem: View
    private var containerWorkOrder: View? = null
    private var containerRegionList: View? = null
    private lateinit var containerCancellationAccount: View

    /**
     * Set by takePhoto just before the camera starts and read in onActivityResult. On Android N
     * and later it ends up as the path of the file from FileStorage, not the timestamped path.
     */
    private var tempPhotoPath: String? = null

    /**
     * Crop output location; it must be assigned before startCropActivity, which unwraps it with
     * !!.
     */
    private var mDestinationUri: Uri? = null

    private val mExecutorService: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread,
     * where modifyUserIconUrl can touch views. A MSG_MODIFY_USER_ICON_URL message whose obj is not
     * a String is dropped without any action.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_MODIFY_USER_ICON_URL -> (msg.obj as? String)?.let { modifyUserIconUrl(it) }
            }
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every id must exist in fragment_me; a missing one leaves the field null and the !! calls
        // below throw during onViewCreated.
        imgHaead = view.findViewById(R.id.img_head)
        txtNickNameTop = view.findViewById(R.id.txt_top_nick_name)
        containerNickName = view.findViewById(R.id.container_me_name)
        txtNickName = view.findViewById(R.id.txt_nick_name)
        txtAccount = view.findViewById(R.id.txt_me_account)
        txtEmail = view.findViewById(R.id.txt_me_email)
        txtPhone = view.findViewById(R.id.txt_me_phone)
        containerExitAccount = view.findViewById(R.id.container_exit_account)
        containerSetting = view.findViewById(R.id.container_me_setting)
        containerFeedback = view.findViewById(R.id.container_me_feedback)
        containerInspection = view.findViewById(R.id.container_me_inspection)
        containerImgHead = view.findViewById(R.id.container_img_head)
        containerResetPassword = view.findViewById(R.id.container_me_reset_password)
        containerProgram = view.findViewById(R.id.container_me_program)
        txtMemberMana = view.findViewById(R.id.txt_member_mana)
        txtOrganizationMana = view.findViewById(R.id.txt_organization_mana)
        txtRegionMana = view.findViewById(R.id.txt_region_mana)
        txtSecurityAudit = view.findViewById(R.id.txt_security_audit)

        imgDeviceShare = view.findViewById(R.id.img_device_share)

        containerMeManual = view.findViewById(R.id.container_me_manual)
        containerMeCommonProblem = view.findViewById(R.id.container_me_common_problem)
        containerWorkOrder = view.findViewById(R.id.container_me_work_order)
        containerRegionList = view.findViewById(R.id.container_me_region_list)
        containerCancellationAccount = view.findViewById(R.id.container_cancellation_account)

        // The head container uses this fragment's onTouch and the others use the companion
        // listener; both scale the view up while pressed and return false, so the click listener
        // still fires.
        containerImgHead!!.setOnTouchListener(this)
        txtMemberMana!!.setOnTouchListener(mOnTouchListener)
        txtOrganizationMana!!.setOnTouchListener(mOnTouchListener)
        txtRegionMana!!.setOnTouchListener(mOnTouchListener)
        txtSecurityAudit!!.setOnTouchListener(mOnTouchListener)
        imgDeviceShare.setOnTouchListener(mOnTouchListener)

        containerImgHead!!.setOnClickListener(this)

        containerNickName!!.setOnClickListener(this)

        containerExitAccount!!.setOnClickListener(this)

        containerSetting!!.setOnClickListener(this)

        containerFeedback!!.setOnClickListener(this)

        containerInspection!!.setOnClickListener(this)

        containerResetPassword!!.setOnClickListener(this)

        containerProgram!!.setOnClickListener(this)

        txtMemberMana!!.setOnClickListener(this)

        txtOrganizationMana!!.setOnClickListener(this)

        txtRegionMana!!.setOnClickListener(this)

        txtSecurityAudit!!.setOnClickListener(this)

        imgDeviceShare.setOnClickListener(this)

        containerMeManual.setOnClickListener(this)
        containerMeCommonProblem.setOnClickListener(this)
        containerWorkOrder!!.setOnClickListener(this)
        containerRegionList!!.setOnClickListener(this)
        containerCancellationAccount.setOnClickListener(this)

        // Role-based gating: the security audit row is shown only for role 1, and member
        // management is hidden for roles 5 and 6.
        if (MyApplication.myApplication.role != Constant.MemberRole.CREATOR) {
            txtSecurityAudit!!.visibility = View.GONE
        }
        if (MyApplication.myApplication.role == Constant.MemberRole.USER
                || MyApplication.myApplication.role == Constant.MemberRole.OPERATOR) {
            txtMemberMana!!.visibility = View.GONE
        }

        // Only sets VISIBLE in the listed cases, so wherever no branch applies (non-Chinese locale
        // or the two excluded packages) the row keeps the visibility it has in the layout, or is
        // set to GONE. For example, the release package on a Chinese locale shows it; the same
        // package on an English locale leaves it as laid out.
        when (MyApplication.myApplication.packageName) {
            "com.calrezo.SmartFire.debug" -> if (UsefullUtils.isZh(MyApplication.myApplication)) {
                containerProgram!!.visibility = View.VISIBLE
            }
            "com.calrezo.SmartFire" -> if (UsefullUtils.isZh(MyApplication.myApplication)) {
                containerProgram!!.visibility = View.VISIBLE
            }
            "com.other.smartfire" -> containerProgram!!.visibility = View.GONE
            "com.allazo.SmartFire" -> containerProgram!!.visibility = View.GONE
            else -> if (UsefullUtils.isZh(MyApplication.myApplication)) {
                containerProgram!!.visibility = View.VISIBLE
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs on every resume, so edits made on other screens (user center, password reset) appear
     * when the user returns to this tab.
     */
    override fun onResume() {
        super.onResume()

        txtNickNameTop!!.text = MyApplication.myApplication.nickName
        txtNickName!!.text = MyApplication.myApplication.userNickname
        txtAccount!!.text = MyApplication.myApplication.customerUserId
        txtEmail!!.text = MyApplication.myApplication.email
        txtPhone!!.text = MyApplication.myApplication.phoneNum
        val urlHead = MyApplication.myApplication.urlIconUrl
        // An empty URL skips loading and leaves whatever image the view already has.
        if (!TextUtils.isEmpty(urlHead)) {
            UsefullUtils.loadImage(MyApplication.myApplication, imgHaead,
                    urlHead, R.drawable.icon_me_head, true, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Only RESULT_OK results are handled; a cancelled camera or picker does nothing here beyond
     * the call to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The camera writes to tempPhotoPath, so the crop source is that file. If the path
                // was never set, only an error toast is shown.
                CAMERA_REQUEST_CODE -> if (!TextUtils.isEmpty(tempPhotoPath)) {
                    val fromFile = Uri.fromFile(File(tempPhotoPath!!))
                    // The crop always targets the same header.jpg, so each new crop overwrites the
                    // previous one.
                    mDestinationUri = Uri.fromFile(File(SmartHomeSave.getSmarthomePhotoPath(MyApplication.myApplication) + File.separator + "header.jpg"))
                    startCropActivity(fromFile)
                } else {
                    val tips = MyApplication.myApplication.getString(R.string.crop_photo_err)
                    ToastUtil.shortInfoTips(tips)
                }
                // A null intent or a missing data URI means no picture came back. The null intent
                // returns silently, and the missing URI shows the crop error toast.
                GALLERY_REQUEST_CODE -> {
                    if (data == null) {
                        return
                    }
                    if (data.data != null) {
                        mDestinationUri = Uri.fromFile(File(SmartHomeSave.getSmarthomePhotoPath(MyApplication.myApplication) + File.separator + "header.jpg"))
                        startCropActivity(data.data!!)
                    } else {
                        val tips = MyApplication.myApplication.getString(R.string.crop_photo_err)
                        ToastUtil.shortInfoTips(tips)
                    }
                }
                // crop result
                UCrop.REQUEST_CROP -> mHandler.sendEmptyMessage(MSG_REST_UPLOAD_HEADER_PHOTO)
            }
        }
        // super is called for every request code and result, including the non-OK ones skipped
        // above.
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * ACTION_CANCEL also resets the scale, so a press that slides off the view does not leave it
     * enlarged. Returning false lets the click listener still receive the gesture.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) {
            return false
        }
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                v!!.scaleX = 1.1f
                v!!.scaleY = 1.1f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v!!.scaleX = 1f
                v!!.scaleY = 1f
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // judgeClick rejects rapid repeat taps on the same id, as the log text "点击过快" (clicked too
        // fast) records; the tap is then ignored.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.logger.d("点击过快")
            return
        }
        // Everything below sits in one try block, so an exception in any branch, including a null
        // MainActivity instance unwrapped with !!, is logged instead of propagating.
        try {
            when (v.id) {

                R.id.container_img_head ->
                    MainActivity.getInstance()!!.openActivity(UserCenterActivity::class.java)
                R.id.txt_member_mana -> if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance()!!.openActivity(MemberManageActivity::class.java)
                }
                R.id.txt_organization_mana -> if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance()!!.openActivity(OrganizationManageActivity::class.java)
                }
                R.id.txt_region_mana -> if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance()!!.openActivity(RegionManageActivity::class.java)
                }
                R.id.txt_security_audit -> if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance()!!.openActivity(SecurityAuditActivity::class.java)
                }
                // Confirming logs the user out through reLogin; cancel only closes the dialog.
                R.id.container_exit_account -> {
                    val builder = MLAlertDialog.Builder(MainActivity.getInstance()!!)
                    builder.setTitle("")
                    builder.setMessage(MyApplication.myApplication.getString(R.string.title_exit_account))
                    builder.setPositiveButton(MyApplication.myApplication.getString(R.string.ok_button),
                            DialogInterface.OnClickListener { _, _ -> MyApplication.myApplication.reLogin() })
                    builder.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel),
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    builder.create()
                    builder.show()
                }
                // Confirming calls cancellationAccount; its callback handles the outcome and logs
                // out on success.
                R.id.container_cancellation_account -> {
                    val builder = MLAlertDialog.Builder(MainActivity.getInstance()!!)
                    builder.setTitle("")
                    builder.setMessage(MyApplication.myApplication.getString(R.string.tips_account_cancellation))
                    builder.setPositiveButton(MyApplication.myApplication.getString(R.string.ok_button)) { _, _ -> cancellationAccount() }
                    builder.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel),
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    builder.create()
                    builder.show()
                }
                // The dialog is pre-filled with the current nickname. The listener reads the edit0
                // field, trims it and sends it, so a blank entry is sent as an empty string.
                R.id.container_me_name -> {
                    val title = MyApplication.myApplication!!.getString(R.string.title_change_name)
                    val hintName = MyApplication.myApplication!!.getString(R.string.hint_change_name)
                    val txtNickName = MyApplication.myApplication!!.userNickname
                    MainActivity.showChangeName(title, hintName, txtNickName, MDDialog.OnMultiClickListener { _, contentView ->
                        if (contentView == null) {
                            return@OnMultiClickListener
                        }
                        val editName = contentView!!.findViewById<ClearEditText>(R.id.edit0)
                        var newName = editName.text!!.toString()
                        newName = newName.trim()
                        modifyUserName(newName)
                    })
                }
                R.id.container_me_setting -> if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance()!!.openActivity(SettingActivity::class.java)
                }
                R.id.container_me_feedback -> if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance()!!.openActivity(AboutActivity::class.java)
                }
                // Several rows open AddDeviceActivity with a different WEBVIEW_URL key, which
                // picks the page it shows.
                R.id.container_me_inspection -> {
                    val bundle = Bundle()
                    bundle.putString("WEBVIEW_URL", "inspection_management")
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance()!!.openActivity(AddDeviceActivity::class.java, bundle)
                    }
                }
                R.id.container_me_reset_password -> if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance()!!.openActivity(PasswordResetActivity::class.java)
                }
                // Sends a launch request for a WeChat mini program (type 0) before checking
                // installation. When the SDK reports WeChat missing, the installed package list is
                // scanned for "com.tencent.mm" as a second check, and the toast appears only if
                // both checks fail. Example: if isWXAppInstalled is false but the list contains
                // that package, flag becomes false and no toast is shown.
                R.id.container_me_program -> if (MainActivity.getInstance() != null) {
                    val api = WXAPIFactory.createWXAPI(MainActivity.getInstance(), "WECHAT_APP_ID")
                    val miniProgramReq = WXLaunchMiniProgram.Req()
                    miniProgramReq.userName = "WECHAT_MINI_PROGRAM_ID"//原始ID gh_xxxxxxxxxxxx
                    miniProgramReq.miniprogramType = 0 // 可选打开 开发版，体验版和正式版
                    api.sendReq(miniProgramReq)
                    if (!api.isWXAppInstalled) {
                        //提醒用户没有按照微信
                        val packages = MainActivity.getInstance()!!.packageManager.getInstalledPackages(0)
                        var flag = true
                        if (packages != null) {
                            for (i in packages.indices) {
                                val name = packages[i].packageName
                                if (name.toLowerCase().equals("com.tencent.mm")) {
                                    flag = false
                                    break
                                }
                            }
                        }
                        if (flag) {
                            val tips = getString(R.string.err_wechat_unsupport)
                            ToastUtil.shortInfoTips(tips)
                        }
                    }
                }

                R.id.img_device_share -> if (MainActivity.getInstance() != null) {
                    val bundle = Bundle()
                    bundle.putString("WEBVIEW_URL", "shareList")
                    MainActivity.getInstance()!!.openActivity(AddDeviceActivity::class.java, bundle)
                }
                R.id.container_me_manual -> if (MainActivity.getInstance() != null) {
                    val bundle = Bundle()
                    bundle.putString("WEBVIEW_URL", "manual")
                    MainActivity.getInstance()!!.openActivity(AddDeviceActivity::class.java, bundle)
                }
                R.id.container_me_common_problem -> if (MainActivity.getInstance() != null) {
                    val bundle = Bundle()
                    bundle.putString("WEBVIEW_URL", "commonProblem")
                    MainActivity.getInstance()!!.openActivity(AddDeviceActivity::class.java, bundle)
                }
                R.id.container_me_work_order -> if (MainActivity.getInstance() != null) {
                    if (MainActivity.getInstance() != null) {
                        val bundle = Bundle()
                        bundle.putString("WEBVIEW_URL", "work_order")
                        MainActivity.getInstance()!!.openActivity(AddDeviceActivity::class.java, bundle)
                    }
                }
                R.id.container_me_region_list -> if (MainActivity.getInstance() != null) {
                    if (MainActivity.getInstance() != null) {
                        val bundle = Bundle()
                        bundle.putString("WEBVIEW_URL", "region_list")
                        MainActivity.getInstance()!!.openActivity(AddDeviceActivity::class.java, bundle)
                    }
                }
                // The three dialog buttons are routed here too; dismissDialog closes the dialog
                // stored in the button's tag.
                R.id.set_head_pic_dialog_btn_cancel -> dismissDialog(v)
                // The camera path needs camera and both storage permissions. takePhoto runs only
                // from onGranted, and on denial MainActivity handles the denied list.
                R.id.btn_phone_takephoto -> {
                    dismissDialog(v)
                    val instance = MainActivity.getInstance()
                    if (instance != null) {
                        instance!!.checkPermissions(object : PerimissionsCallback {
                            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                                val tips = MyApplication.myApplication!!.getString(R.string.Permission_is_granted)
                                ToastUtil.shortInfoTips(tips)
                                takePhoto()
                            }

                            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                                val tips = MyApplication.myApplication!!.getString(R.string.Permission_denied)
                                ToastUtil.shortInfoTips(tips)
                                instance!!.PermissionDenied(deniedList)
                            }
                        }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE,
                                PermissionEnum.CAMERA)
                    }
                }
                // The gallery path asks only for the storage permissions; on grant it opens the
                // picker.
                R.id.btn_local_photo -> {
                    dismissDialog(v)
                    val instance = MainActivity.getInstance()
                    if (instance != null) {
                        instance!!.checkPermissions(object : PerimissionsCallback {
                            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                                val tips = MyApplication.myApplication!!.getString(R.string.Permission_is_granted)
                                ToastUtil.shortInfoTips(tips)
                                choosePhoto()
                            }

                            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                                val tips = MyApplication.myApplication!!.getString(R.string.Permission_denied)
                                ToastUtil.shortInfoTips(tips)
                                instance!!.PermissionDenied(deniedList)
                            }
                        }, PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
                    }
                }
            }
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }

    }

    /**
     * Shows the progress indicator, then sends the new name. A response code other than 200 shows
     * a failure toast with the code's text and returns. Otherwise data.name, if present, is
     * written to the cached profile and to both name views. Example:
     * {"code":200,"data":{"name":"Ann"}} sets both labels to "Ann". A response without "code", or
     * one that fails to parse (the error is only logged), still ends with the success toast.
     */
    fun modifyUserName(name: String) {
        MainActivity.showProgress()
        HttpManage.httpManage.modifyUserName(MyApplication.myApplication, name, object : HttpManage.ResultCallback<String>() {
            override fun onSuccess(code: Int, response: String?) {
                MyApplication.logger.e("code:$code\tresponse:$response")
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("code")) {
                        val code = jsonObject.getInt("code")
                        if (code != 200) {
                            //修改昵称失败
                            MainActivity.dismissProgress()
                            val tips = MyApplication.myApplication!!.getString(R.string.tips_change_name_fail) + "\t" + UsefullUtils.httpErrCodeToString(code)
                            ToastUtil.shortErrTips(tips)
                            return
                        }
                    }
                    if (jsonObject.has("data")) {
                        val dataObject = jsonObject.getJSONObject("data")
                        if (dataObject.has("name")) {
                            MyApplication.myApplication!!.userNickname = dataObject.getString("name")
                            txtNickName!!.text = MyApplication.myApplication!!.userNickname
                            txtNickNameTop!!.text = MyApplication.myApplication!!.userNickname
                        }
                    }
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                }

                MainActivity.dismissProgress()
                val tips = MyApplication.myApplication!!.getString(R.string.tips_change_name_succeed)
                ToastUtil.shortSucceedTips(tips)
            }

            // Transport or server failure: logs the error code and message when there is one,
            // hides the progress indicator and shows the failure toast.
            override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                if (error == null) {
                    MyApplication.logger.e("modify user name fail")
                } else {
                    MyApplication.logger.e("modify user name fail code:" + error.code + "\tmessage" + error.msg)
                }
                MainActivity.dismissProgress()
                val tips = MyApplication.myApplication!!.getString(R.string.tips_change_name_fail)
                ToastUtil.shortErrTips(tips)
            }
        })
    }

    /**
     * Builds the bottom picker for a new head picture. Each button's tag holds the dialog so
     * onClick can close it through dismissDialog. Window gravity, animation, zero padding and full
     * width are applied after show(), giving a full-width sheet at the bottom of the screen.
     */
    private fun showSetHeadPicDialog() {
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_set_head_pic_dialog, null)
        val dialog = Dialog(context!!, R.style.dialog_set_head_pic)
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        // The back key closes it, but touches outside the dialog do not.
        dialog.setCanceledOnTouchOutside(false)

        val btnPhoneTakePhoto = contentView!!.findViewById<Button>(R.id.btn_phone_takephoto)
        val btnLocalPhoto = contentView.findViewById<Button>(R.id.btn_local_photo)
        val cancelBtn = contentView.findViewById<Button>(R.id.set_head_pic_dialog_btn_cancel)
        btnPhoneTakePhoto.tag = dialog
        btnLocalPhoto.tag = dialog
        cancelBtn.tag = dialog
        btnPhoneTakePhoto.setOnClickListener(this)
        btnLocalPhoto.setOnClickListener(this)
        cancelBtn.setOnClickListener(this)
        dialog.show()
        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.dialog_animation)
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
    }

    /**
     * Closes the dialog stored in the view's tag; a null view or a tag that is not a Dialog is
     * ignored.
     */
    private fun dismissDialog(v: View?) {
        if (v == null) {
            return
        }

        val tag = v.tag
        if (tag != null && tag is Dialog) {
            tag.dismiss()
        }
    }

    /**
     * Builds the capture intent with EXTRA_OUTPUT so the camera writes a full-size file rather
     * than returning a thumbnail. On N and later the file comes from FileStorage and is shared
     * through a FileProvider URI with read permission granted. Earlier versions use a plain file
     * URI of the timestamped path.
     */
    private fun takePhoto() {
        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // A millisecond timestamp names the file, so repeated captures on older versions do not
        // collide.
        tempPhotoPath = SmartHomeSave.getSmarthomePhotoPath(MyApplication.myApplication) + File.separator + System.currentTimeMillis() + ".jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
//规定对目标文件的操作权限
            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val tmpUri: Uri
        val file = File(tempPhotoPath!!)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val fileStorage = FileStorage()
            val f = fileStorage.createIconFile()
            tempPhotoPath = f.path

            // The authority is the package name plus ".fileProvider"; it must match a provider
            // declared with that authority, or getUriForFile throws.
            tmpUri = FileProvider.getUriForFile(MyApplication.myApplication,
                    MyApplication.myApplication.packageName + ".fileProvider", f)
        } else {
            tmpUri = Uri.fromFile(file)
        }

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri)
        startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE)
    }

    /**
     * Opens the image picker over external media, filtered to image MIME types. The result arrives
     * with GALLERY_REQUEST_CODE.
     */
    private fun choosePhoto() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    /**
     * Crops to a 1:1 square into mDestinationUri using WeiChatCropActivity. It is started from the
     * MainActivity instance, not from this fragment, and throws if that instance is null.
     */
    private fun startCropActivity(uri: Uri) {
        val uCrop = UCrop.of(uri, mDestinationUri!!)
                .withTargetActivity(WeiChatCropActivity::class.java)
                .withAspectRatio(1f, 1f)

        uCrop.start(MainActivity.getInstance()!!)
    }

    /**
     * Merges the new URL into the stored user attribute JSON under "user_icon", so other keys
     * survive. Example: stored {"a":1} becomes {"a":1,"user_icon":"<url>"}. An empty or unparsable
     * stored value starts from an empty object, and that value's other keys are lost. On a 200
     * reply the server's customersUserAttribute replaces the cached one and the head image reloads
     * from urlIconUrl. Parse errors in the reply are swallowed and the success toast still shows.
     */
    internal fun modifyUserIconUrl(picUrl: String) {
        MainActivity.showProgress()
        try {
            var userAttributeObj: JSONObject
            if (TextUtils.isEmpty(MyApplication.myApplication!!.customersUserAttribute)) {
                userAttributeObj = JSONObject()
            } else {
                try {
                    userAttributeObj = JSONObject(MyApplication.myApplication!!.customersUserAttribute)
                } catch (e: Exception) {
                    userAttributeObj = JSONObject()
                }

            }
            userAttributeObj.put("user_icon", picUrl)
            val userAttributeStr = userAttributeObj.toString()
            MyApplication.logger.e("userAttributeStr$userAttributeStr")
            HttpManage.httpManage.modifyCustomersUserAttribute(MyApplication.myApplication, userAttributeStr, object : HttpManage.ResultCallback<String>() {
                override fun onSuccess(code: Int, response: String?) {
                    // The progress indicator is hidden before parsing, so every exit path below
                    // already has it dismissed.
                    MainActivity.dismissProgress()
                    MyApplication.logger.e("code:$code\tresponse:$response")
                    try {
                        val jsonObject = JSONObject(response)
                        if (jsonObject.has("code")) {
                            val code = jsonObject.getInt("code")
                            if (code != 200) {
                                //修改头像失败
                                val tips = MyApplication.myApplication!!.getString(R.string.tips_modify_user_icon_fail) + "\t" + UsefullUtils.httpErrCodeToString(code)
                                ToastUtil.shortErrTips(tips)
                                return
                            }
                        }
                        if (jsonObject.has("data")) {
                            val dataObject = jsonObject.getJSONObject("data")
                            if (dataObject.has("customersUserAttribute")) {
                                val userAttributeStr = dataObject.getString("customersUserAttribute")
                                MyApplication.myApplication!!.customersUserAttribute = userAttributeStr
                                //头像
                                val urlHead = MyApplication.myApplication!!.urlIconUrl
                                if (!TextUtils.isEmpty(urlHead)) {
                                    UsefullUtils.loadImage(MyApplication.myApplication, imgHaead,
                                            urlHead, R.drawable.icon_me_head, true, true)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                    val tips = MyApplication.myApplication!!.getString(R.string.tips_modify_user_icon_succeed)
                    ToastUtil.shortSucceedTips(tips)
                }

                override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
                    if (error == null) {
                        MyApplication.logger.e("modify user icon fail")
                    } else {
                        MyApplication.logger.e("modify user name icon code:" + error.code + "\tmessage" + error.msg)
                    }
                    MainActivity.dismissProgress()
                    val tips = MyApplication.myApplication!!.getString(R.string.tips_modify_user_icon_fail)
                    ToastUtil.shortErrTips(tips)
                }
            })
        } catch (e: Exception) {
            MyApplication.logger.e(e)
            MainActivity.dismissProgress()
            val tips = MyApplication.myApplication!!.getString(R.string.tips_modify_user_icon_fail)
            ToastUtil.shortErrTips(tips)
        }

    }

    /**
     * The account id is sent as the number that stringToInt returns for customerUserId. The
     * outcome is handled by CancellationAccountCallback.
     */
    fun cancellationAccount() {
        MainActivity.showProgress()
        HttpManage.httpManage.cancellationAccount(MyApplication.myApplication,
                UsefullUtils.stringToInt(MyApplication.myApplication!!.customerUserId), true, CancellationAccountCallback())
    }

    /**
     * A nested, not inner, class, so it holds no reference to the fragment and uses only
     * application-level singletons. A non-200 code shows the failure toast and stops. Any other
     * outcome, including a reply that fails to parse, shows the success toast and logs out with
     * reLogin.
     */
    class CancellationAccountCallback : HttpManage.ResultCallback<String>() {
        override fun onSuccess(code: Int, response: String?) {
            MainActivity.dismissProgress()
            MyApplication.logger.e("code:$code\tresponse:$response")
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("code")) {
                    val code = jsonObject.getInt("code")
                    if (code != 200) {
                        //注销账号失败
                        val tips = MyApplication.myApplication!!.getString(R.string.tips_account_cancellation_fail) + "\t" + UsefullUtils.httpErrCodeToString(code)
                        ToastUtil.shortErrTips(tips)
                        return
                    }
                }
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }

            val tips = MyApplication.myApplication!!.getString(R.string.tips_account_cancellation_succeed)
            ToastUtil.shortSucceedTips(tips)

            //账号注销成功，退出登录
            MyApplication.myApplication!!.reLogin()
        }

        /**
         * Hides the progress indicator and shows the cancellation failure toast; the user stays
         * logged in.
         */
        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
            if (error == null) {
                MyApplication.logger.e("modify user icon fail")
            } else {
                MyApplication.logger.e("modify user name icon code:" + error.code + "\tmessage" + error.msg)
            }
            MainActivity.dismissProgress()
            val tips = MyApplication.myApplication!!.getString(R.string.tips_account_cancellation_fail)
            ToastUtil.shortErrTips(tips)
        }

    }

    companion object {

        /**
         * These codes tell camera results from gallery results in onActivityResult; they must stay
         * distinct.
         */
        private val CAMERA_REQUEST_CODE = 1
        private val GALLERY_REQUEST_CODE = 2

        /**
         * Sent to mHandler from onActivityResult when a RESULT_OK result arrives with the crop
         * request code.
         */
        internal val MSG_REST_UPLOAD_HEADER_PHOTO = 10004

        /**
         * Handled by mHandler, which expects the icon URL as a String in msg.obj and passes it to
         * modifyUserIconUrl.
         */
        internal val MSG_MODIFY_USER_ICON_URL = 10005

        /**
         * Shared and stateless, so one instance serves every view that uses it. It has the same
         * press-scale behaviour as onTouch and also returns false so that clicks still fire.
         */
        private val mOnTouchListener = View.OnTouchListener { v, event ->
            if (v == null || event == null) {
                return@OnTouchListener false
            }
            when (event!!.action) {
                MotionEvent.ACTION_DOWN -> {
                    v!!.scaleX = 1.1f
                    v!!.scaleY = 1.1f
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v!!.scaleX = 1f
                    v!!.scaleY = 1f
                }
            }
            false
        }
    }


}
