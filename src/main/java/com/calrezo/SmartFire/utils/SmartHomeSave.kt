package com.calrezo.SmartFire.utils

import android.content.Context
import android.os.Environment

/**
 * 照片保存目录
 */
object SmartHomeSave {

    fun getSmarthomePhotoPath(context: Context): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        return dir.path
    }
}
