/*
 * Runs the header-photo upload flow on the given looper. An upload request compresses header.jpg
 * through PhotoCompressListener, which later sends back the uploaded URL as a second message. That
 * second message applies the URL with modifyUserIconUrl.
 */
package com.calrezo.SmartFire.activity

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.utils.SmartHomeSave
import com.calrezo.SmartFire.utils.UsefullUtils

import java.io.File

class UserCenterHandler(var activity: UserCenterActivity, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        val what = msg.what
        if (what == activity.MSG_REST_UPLOAD_HEADER_PHOTO) {
            val file = File(SmartHomeSave.getSmarthomePhotoPath(activity) + File.separator + "header.jpg")
            // When there is no header.jpg in the photo folder, the request is dropped without
            // notice.
            if (file.exists()) {
                val onCompressListener = PhotoCompressListener(this)
                UsefullUtils.photoCompress(MyApplication.myApplication, file, onCompressListener)
            }
        } else if (what == activity.MSG_MODIFY_USER_ICON_URL) {
            // A null obj, such as when the upload yields no URL, leaves the icon unchanged.
            if (msg.obj != null) {
                val url = msg.obj.toString()
                activity.modifyUserIconUrl(url)
            }
        }

    }
}
