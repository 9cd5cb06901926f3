/*
 * Walks the user centre for a second account. It checks the profile rows, renames the user and
 * then restores the name. It takes the avatar through both sources. On the camera path, three
 * permissions are asked and a JPEG is written into the file the app named. The image is cropped,
 * then the uploaded URL, the head view's tag, the cloud record and the square size of the stored
 * image are checked. On the gallery path, only the picked file must become the crop input.
 */
package com.calrezo.SmartFire.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MeTab
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.utils.SmartHomeSave
import com.calrezo.SmartFire.widget.UCropView.WeiChatCropActivity
import com.kevin.crop.UCrop
import java.io.File
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserCenterActivityTest {
    /**
     * A getter, so each use reads the application instance current at that moment.
     */
    private val app get() = MyApplication.myApplication

    /** a real 300 x 200 JPEG, as a camera or the gallery would give */
    private fun photo(stream: java.io.OutputStream) = stream.use {
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    @Test
    fun theUserCentreRenamesAndUploadsACroppedPhotoAsTheAvatar() {
        val main = MeTab.open("13800000002")
        val center = MeTab.tap(main, R.id.container_img_head, UserCenterActivity::class.java)
        fun text(id: Int) = center.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Manager", "2", "manager@example.com", "13800000002"),
                listOf(R.id.txt_nick_name, R.id.txt_me_account, R.id.txt_me_email, R.id.txt_me_phone).map { text(it) })

        center.findViewById<View>(R.id.container_me_name).performClick()
        MeTab.answerDialog(R.string.ok_button, "Manager Li")
        Cloud.idleUntil { text(R.id.txt_nick_name) == "Manager Li" }
        // Restores the old name in the cloud through the API, outside the screen.
        Cloud.answer { HttpManage.httpManage.modifyUserName(app, "Manager", it) }

        center.findViewById<View>(R.id.container_offline_record_manage).performClick()
        assertEquals("offline_record_manage", shadowOf(center).nextStartedActivity.getStringExtra("WEBVIEW_URL"))

        // camera: the permissions are asked, the camera writes its photo where the app asked
        Thread.sleep(500) // the Me tab's head row has the same id, and UsefullUtils.judgeClick keys taps by id
        center.findViewById<View>(R.id.container_img_head).performClick()
        MeTab.answerDialog(R.string.txt_take_photo)
        val asked = shadowOf(center).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Both steps are needed: the grant makes later permission checks pass, and the direct
        // callback lets the activity go on to start the camera.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        center.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(3) { PackageManager.PERMISSION_GRANTED })
        val camera = shadowOf(center).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Exactly one IMG_ file must exist, made before the camera starts, and the output URI in
        // the intent must name that file.
        val shot = File(SmartHomeSave.getSmarthomePhotoPath(app)).listFiles()!!.single { it.name.startsWith("IMG_") }
        assertEquals(shot.name, camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment)
        photo(shot.outputStream())
        // No data comes back, because the photo is already in the file the app chose.
        shadowOf(center).receiveResult(camera.intent, Activity.RESULT_OK, null)

        // the crop screen cuts a square into the destination and answers request 69
        val crop = shadowOf(center).nextStartedActivityForResult
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        val cropper = Robolectric.buildActivity(WeiChatCropActivity::class.java, crop.intent).setup().get()
        MeTab.find(cropper.window.decorView) { it is Button && it.text == app.getString(R.string.txt_crop) }!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        // The cropper's own result intent is handed on, so the centre receives the output that
        // UCrop wrote.
        shadowOf(center).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).resultIntent)

        // The upload runs asynchronously, and a non-empty urlIconUrl shows it has finished.
        Cloud.idleUntil { app.urlIconUrl.isNotEmpty() }
        assertEquals(app.urlIconUrl, center.findViewById<View>(R.id.img_head).getTag(R.drawable.icon_me_head))
        // The avatar URL is also read back from the user record in the cloud, where
        // customersUserAttribute holds a JSON string of its own.
        val info = Cloud.answer { HttpManage.httpManage.onGetUserInfo(it) }.getJSONObject("data")
        val icon = JSONObject(info.getString("customersUserAttribute")).getString("user_icon")
        assertEquals(app.urlIconUrl, icon)
        val stored = File.createTempFile("avatar", ".jpg").apply { writeBytes(URL(icon).readBytes()) }
        // Only the bounds are decoded: a 300 x 200 photo that comes back as 200 x 200 shows the
        // crop kept a square.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(stored.path, options)
        assertEquals(listOf(200, 200), listOf(options.outWidth, options.outHeight))

        // gallery: the picked image goes to the crop screen
        Thread.sleep(500)
        center.findViewById<View>(R.id.container_img_head).performClick()
        MeTab.answerDialog(R.string.txt_local_photo)
        val gallery = shadowOf(center).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val picked = File(app.cacheDir, "picked.jpg").apply { photo(outputStream()) }
        // A file URI in the result's data plays the part of the gallery's pick.
        shadowOf(center).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(Uri.fromFile(picked), UCrop.getInput(shadowOf(center).nextStartedActivityForResult.intent))
    }
}
