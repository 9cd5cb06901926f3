/*
 * Takes the compressed header photo, uploads it on the activity's executor and posts the returned
 * URL back through UserCenterHandler as MSG_MODIFY_USER_ICON_URL. This way modifyUserIconUrl runs
 * on the handler's looper rather than on the worker thread.
 */
package com.calrezo.SmartFire.activity

import android.graphics.BitmapFactory
import android.os.Message

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.http.HttpManage

import java.io.File

import top.zibin.luban.OnCompressListener

class PhotoCompressListener internal constructor(private val handler: UserCenterHandler) : OnCompressListener {

    override fun onSuccess(file: File) {
        // The bitmap is decoded only to check that the file is a readable image; a failed decode
        // skips the upload.
        val bitmap = BitmapFactory.decodeFile(file.path)
        if (bitmap != null) {
            handler.activity.mExecutorService.execute {
                val url = HttpManage.httpManage.feedbackUploadPhoto(file)
                MyApplication.logger.e("url:$url")
                val message = Message()
                message.what = handler.activity.MSG_MODIFY_USER_ICON_URL
                message.obj = url
                handler.sendMessage(message)
            }
        } else {
            MyApplication.logger.e("bitmap is null!")
        }

    }

    // 当压缩过程出现问题时调用
    override fun onError(e: Throwable) {

    }

    override fun onStart() {

    }
}
