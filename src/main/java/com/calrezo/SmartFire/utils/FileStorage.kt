package com.calrezo.SmartFire.utils

import com.calrezo.SmartFire.MyApplication
import java.io.File

/**
 * 拍照用的图片文件（在 FileProvider 路径内）
 */
class FileStorage {

    fun createIconFile(): File {
        val file = File(SmartHomeSave.getSmarthomePhotoPath(MyApplication.myApplication), "IMG_" + System.currentTimeMillis() + ".jpg")
        file.createNewFile()
        return file
    }
}
