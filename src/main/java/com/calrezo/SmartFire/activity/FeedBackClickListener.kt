/*
 * Routes each click on the feedback screen to FeedBackActivity, after a debounce check drops taps
 * that come too quickly. The photo button opens a take-or-choose dialog unless three images are
 * already attached. That dialog's buttons close it and request storage permission, plus camera
 * permission for the camera, and call the activity's capture or picker only on grant. Submit needs
 * at least five characters, then shows a progress HUD and starts image compression. The title's
 * right button opens the feedback list.
 */
package com.calrezo.SmartFire.activity

import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum

/**
 * 响应点击事件
 */

class FeedBackClickListener(val activity: FeedBackActivity) : View.OnClickListener {
    override fun onClick(view: View?) {

        // judgeClick, keyed by the layout id, returns false when a tap follows the previous one
        // too closely; such a tap is only logged.
        if (!UsefullUtils.judgeClick(R.layout.activity_feed_back)) {
            MyApplication.logger.d("点击过快！")
            return
        }

        // The view is asserted non-null; a null view throws here.
        when (view!!.id) {
            R.id.ivbtn_choose_photo -> {
                // Three is the cap: with three paths in localImgPath the toast shows and no dialog
                // opens; with two the dialog opens.
                if (activity.localImgPath.size >= 3) {
                    Toast.makeText(activity, R.string.select_photo_too_much,
                            Toast.LENGTH_LONG).show()
                    return
                }
                activity.showTakePhotOrSelectPhotoDialog()
            }

            R.id.set_head_pic_dialog_btn_cancel -> activity.dismissDialog(view)


            R.id.btn_phone_takephoto -> {
                // The dialog closes before the permission request; takePhoto runs only from
                // onGranted.
                activity.dismissDialog(view)
                // 拍照权限申请回调
                activity.checkPermissions(
                        object : PerimissionsCallback {
                            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                                Toast.makeText(activity.mContext, R.string.Permission_is_granted,
                                        Toast.LENGTH_SHORT).show()
                                activity.takePhoto()
                            }

                            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                                Toast.makeText(activity.mContext, R.string.Permission_denied,
                                        Toast.LENGTH_SHORT).show()
                                // The refused permissions go to PermissionDenied on the activity.
                                activity.PermissionDenied(deniedList)
                            }
                        },
                        PermissionEnum.READ_EXTERNAL_STORAGE,
                        PermissionEnum.WRITE_EXTERNAL_STORAGE,
                        PermissionEnum.CAMERA
                )
            }
            R.id.btn_local_photo -> {
                // Same flow as the camera button, minus the camera permission; choosePhoto runs
                // only on grant.
                activity.dismissDialog(view)

                // 选择照片权限申请回调
                activity.checkPermissions(
                        object : PerimissionsCallback {
                            override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                                Toast.makeText(activity.mContext, R.string.Permission_is_granted,
                                        Toast.LENGTH_SHORT).show()
                                activity.choosePhoto()
                            }

                            override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                                Toast.makeText(activity.mContext, R.string.Permission_denied,
                                        Toast.LENGTH_SHORT).show()
                                activity.PermissionDenied(deniedList)
                            }
                        },
                        PermissionEnum.READ_EXTERNAL_STORAGE, PermissionEnum.WRITE_EXTERNAL_STORAGE
                )
            }

            R.id.btn_submit -> {
                val content = activity.editFeedbackContent!!.text.toString()
                // Content under five characters is rejected: "abcd" shows the toast, "abcde"
                // passes.
                if(TextUtils.isEmpty(content) || content.length < 5) {
                    Toast.makeText(activity, R.string.feedback_content_too_less,
                            Toast.LENGTH_LONG).show()
                    return
                }

                // The HUD goes up before compression starts; this listener never hides it.
                activity.showHUDProgress()

                activity.compressSelectedImage()
            }

            R.id.title_tv_Right -> {
                activity.starActivity(FeedBackListActivity::class.java)
            }

        }

    }
}
