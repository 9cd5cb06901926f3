package com.calrezo.SmartFire.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Patterns
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.callback.SimpleTargetCallback
import com.calrezo.SmartFire.http.HttpErrCode
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 常用工具
 */
object UsefullUtils {

    private const val SETTING = "setting"
    private val gson = Gson()
    private val clickTimes = HashMap<Int, Long>()

    fun getJSONStr(obj: Any?): String = gson.toJson(obj)

    fun <T> getModelFromJSONStr(json: String?, cls: Class<T>): T? {
        return try {
            gson.fromJson(json, cls)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
            null
        }
    }

    fun getJsonObject(map: HashMap<String, Any>): JSONObject = JSONObject(map as Map<*, *>)

    /**
     * HttpErrCode 的常量名即字符串名，找不到时返回错误码
     */
    fun httpErrCodeToString(code: Int): String = httpErrCodeToString(code, code.toString())

    fun httpErrCodeToString(code: Int, default: String): String {
        for (field in HttpErrCode::class.java.declaredFields) {
            if (field.type == Int::class.javaPrimitiveType && field.getInt(null) == code) {
                try {
                    return MyApplication.myApplication.getString(R.string::class.java.getField(field.name).getInt(null))
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                }
            }
        }
        return default
    }

    fun isZh(context: Context): Boolean = context.resources.configuration.locale.language == "zh"

    fun getSetting(key: String, default: String): String = getSavedSetting(MyApplication.myApplication, key, default)

    fun saveSetting(key: String, value: String) = saveSetting(MyApplication.myApplication, key, value)

    fun getSavedSetting(context: Context, key: String, default: String): String =
        context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).getString(key, default) ?: default

    fun saveSetting(context: Context, key: String, value: String) {
        context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * 同一个id 500ms 内的再次点击返回 false
     */
    fun judgeClick(id: Int): Boolean {
        val now = System.currentTimeMillis()
        val last = clickTimes[id]
        if (last != null && now - last < 500) {
            return false
        }
        clickTimes[id] = now
        return true
    }

    fun loadImage(context: Context, view: ImageView?, url: String?, placeholderRes: Int, needSave: Boolean, round: Boolean) {
        if (view == null || url.isNullOrEmpty()) {
            return
        }
        view.setTag(R.drawable.icon_me_head, url)
        val cached = DrawableIconUtils.instance.getDrawableIcon(url)
        if (cached != null) {
            view.setImageDrawable(cached)
            return
        }
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
            .into(SimpleTargetCallback<Drawable>(view, url, needSave, round))
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }
        val bitmap = Bitmap.createBitmap(Math.max(drawable.intrinsicWidth, 1), Math.max(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun formatNow(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

    fun getDownloadsContainer(): File? {
        val dir = MyApplication.myApplication.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        dir?.mkdirs()
        return dir
    }

    fun getIPAddress(context: Context): String? {
        for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
            for (address in networkInterface.inetAddresses) {
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    return address.hostAddress
                }
            }
        }
        return null
    }

    fun isEmial(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isServiceRunning(context: Context, className: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }

    /**
     * Luban 压缩图片，结果交给 listener
     */
    fun photoCompress(context: Context, file: File, listener: OnCompressListener) {
        Luban.with(context).load(file).setTargetDir(SmartHomeSave.getSmarthomePhotoPath(context))
            .setCompressListener(listener).launch()
    }

    /**
     * 把 uri 的内容复制到缓存目录（在工作线程调用）
     */
    fun copyFile(uri: Uri): File {
        val file = File(MyApplication.myApplication.cacheDir, "copy_" + System.currentTimeMillis())
        MyApplication.myApplication.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }

    fun fileToBase64(file: File): String = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)

    private fun fileIntent(activity: Activity, action: String, path: String): Intent {
        val file = File(path)
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(action)
        if (action == Intent.ACTION_SEND) {
            intent.type = type
            intent.putExtra(Intent.EXTRA_STREAM, uri)
        } else {
            intent.setDataAndType(uri, type)
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return Intent.createChooser(intent, file.name)
    }

    fun openFile(activity: Activity, path: String) {
        activity.startActivity(fileIntent(activity, Intent.ACTION_VIEW, path))
    }

    fun shareFile(activity: Activity, path: String) {
        activity.startActivity(fileIntent(activity, Intent.ACTION_SEND, path))
    }

    /**
     * 生成中间带logo的二维码并在对话框中显示
     */
    fun showImgQRCode(activity: Activity, content: String, logo: Bitmap, size: Int) {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        val logoSize = size / 5
        val left = (size - logoSize) / 2
        Canvas(bitmap).drawBitmap(logo, null, Rect(left, left, left + logoSize, left + logoSize), null)
        val imageView = ImageView(activity)
        imageView.setImageBitmap(bitmap)
        val dialog = Dialog(activity)
        dialog.setContentView(imageView)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    fun stringToDouble(str: String?): Double = str?.toDoubleOrNull() ?: 0.0

    fun stringToInt(str: String?): Int = str?.toIntOrNull() ?: 0
}
