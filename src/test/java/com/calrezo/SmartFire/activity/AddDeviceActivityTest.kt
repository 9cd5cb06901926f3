/*
 * Tests AddDeviceActivity's web screen: the URL each page key loads, and the JavaScript bridge
 * calls for camera Wi-Fi setup, photos, the file chooser and downloads. open builds the activity
 * with an optional WEBVIEW_URL extra, and idle runs the main looper. result answers the latest
 * startActivityForResult with RESULT_OK. The Cloud helpers sign in, wait for conditions and answer
 * requests around these steps, and FileChooserResult supplies parseResult for the WebView client's
 * chooser handling.
 */
package com.calrezo.SmartFire.activity

import android.Manifest.permission
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.EditText
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.Web
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.widget.web.MyWebView
import com.calrezo.SmartFire.widget.web.WebJsNative
import com.mm.android.deviceaddmodule.DeviceAddActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FileChooserResult::class])
class AddDeviceActivityTest {
    /**
     * A getter, so the current application instance is read on each use.
     */
    private val app get() = MyApplication.myApplication

    /**
     * With null, no extra is set and the activity loads its default page.
     */
    private fun open(webviewUrl: String? = null): AddDeviceActivity {
        val intent = Intent(app, AddDeviceActivity::class.java)
        if (webviewUrl != null) intent.putExtra("WEBVIEW_URL", webviewUrl)
        return Robolectric.buildActivity(AddDeviceActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun result(activity: Activity, data: Intent) {
        // Passing the same intent back lets the shadow match the original request, so
        // onActivityResult receives its request code. The idle call then runs whatever the result
        // handler posts.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data)
        idle()
    }

    @Test
    fun eachPageTheAppOpensIsServedUnderTheWebHost() {
        Cloud.signIn()
        // null covers the default page; each key opens a fresh activity.
        for (key in listOf(null, "not_disturb_period", "user_push_manager", "add_member", "service_agreement", "privacy_policy",
                "offline_record_manage", "inspection_management", "shareList", "manual", "commonProblem", "work_order",
                "region_list", "device_more_menu")) {
            val url = shadowOf(open(key).findViewById<MyWebView>(R.id.web_main_map)).lastLoadedUrl
            assertTrue(url, url.startsWith(app.webHostUrl + "/miscellaneous/"))
            // Fetches the page and requires a title equal to the file name without .html; for
            // example, …/manual.html must contain <title>manual</title>.
            assertTrue(url, URL(url).readText().contains("<title>" + url.substringAfterLast('/').removeSuffix(".html") + "</title>"))
        }
    }

    @Test
    fun aCameraIsSetUpOnWiFiAndBoundToTheAccount() {
        Cloud.signIn()
        Cloud.idleUntil { app.leSDKInitSucceed }
        val add = open()
        val web = add.findViewById<MyWebView>(R.id.web_main_map)
        assertEquals(app.webHostUrl + "/miscellaneous/SmartFire/add_device.html", shadowOf(web).lastLoadedUrl)
        val page = shadowOf(web).getJavascriptInterface("codeScan") as WebJsNative
        // The time-based serial gives each run a new device.
        val serial = "SN-" + System.currentTimeMillis()

        // the page calls the bridge on its own thread
        Thread { page.configLcWiFi(serial, "SC", "SN:$serial", null, "0") }.apply { start() }.join()
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val next = shadowOf(add).nextStartedActivity
        assertEquals(DeviceAddActivity::class.java.name, next.component!!.className)
        assertEquals(serial, next.getStringExtra("device_sn"))

        val setUp = Robolectric.buildActivity(DeviceAddActivity::class.java, next).setup().get()
        val screen = setUp.window.decorView
        // Takes the first two EditTexts in depth-first order; the test fails if there are fewer
        // than two.
        val (ssid, password) = Web.views(screen, EditText::class.java)
        ssid.setText("Office")
        password.setText("secret")
        // Nothing has been evaluated yet, so the reload script checked below can only come from
        // the binding.
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        Web.text(screen, "Connect")!!.performClick()
        Cloud.idleUntil { Web.text(screen, "The device is bound") != null }
        assertEquals("location.replace(location.href);", shadowOf(web).lastEvaluatedJavascript)
        assertTrue(URL(app.webHostUrl + "/miscellaneous/SmartFire/devicelist.html").readText().contains(serial))
        // Deletes the device by serial so the account's device list does not keep it.
        Cloud.answer { HttpManage.getHttpManage().deleteDevice(app, serial, it) }
    }

    @Test
    fun thePagesPhotoFileAndDownloadGoThroughTheBridge() {
        Cloud.signIn()
        // Granting these up front means no permission request has to be answered before the picker
        // opens.
        shadowOf(app).grantPermissions(permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
        val add = open()
        val web = add.findViewById<MyWebView>(R.id.web_main_map)
        val page = shadowOf(web).getJavascriptInterface("codeScan") as WebJsNative
        val image = File(app.cacheDir, "photo.png")
        image.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        page.getPhoto()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_local_photo).performClick()
        result(add, Intent().setData(Uri.fromFile(image)))
        // Waits until the page's onPhotoCome gets the picked image as a PNG data URL.
        Cloud.idleUntil { shadowOf(web).lastEvaluatedJavascript?.startsWith("onPhotoCome('data:image/png;base64,") == true }

        var chosen: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // A true return means the client has taken the callback and will answer it later.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { chosen = it }, params))
        result(add, Intent().setData(Uri.fromFile(image)))
        Cloud.idleUntil { chosen != null }
        // The answered path differs from the source, so the app passes on its own copy, and the
        // length check shows the copy has content.
        assertNotEquals(image.path, chosen!!.single().path)
        assertTrue(File(chosen!!.single().path!!).length() > 0)
        // a picked file that can't be read: the chooser is answered with none all the same
        var answered = false
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { answered = true; chosen = it }, params))
        // gone.png is never written, so reading it fails and the callback gets null.
        result(add, Intent().setData(Uri.fromFile(File(app.cacheDir, "gone.png"))))
        Cloud.idleUntil { answered }
        assertNull(chosen)

        page.downFileTap(app.webHostUrl + "/miscellaneous/SmartFire/manual.html")
        Cloud.idleUntil { Web.text(ShadowDialog.getLatestDialog().window!!.decorView, add.getString(R.string.title_open_file)) != null }
        // The download is saved in the app's external Download folder under the URL's last path
        // segment.
        assertTrue(File(app.getExternalFilesDir("Download"), "manual.html").readText().contains("<title>manual</title>"))
        Web.text(ShadowDialog.getLatestDialog().window!!.decorView, add.getString(R.string.title_open_file))!!.performClick()
        // The started activity wraps the view intent in EXTRA_INTENT. The class-typed
        // getParcelableExtra exists from API 33.
        val view = shadowOf(add).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/html", view.type)
        assertEquals("manual.html", view.data!!.lastPathSegment)
    }
}

/** Test shadow: the WebView provider's reading of a file chooser's answer (Robolectric has no WebView provider). */
@Implements(WebChromeClient.FileChooserParams::class)
class FileChooserResult {
    companion object {
        /**
         * JvmStatic makes parseResult a real static method, which Robolectric needs in order to
         * replace the static parseResult. RESULT_OK with a data URI gives a one-element array; a
         * cancel or a missing URI gives null.
         */
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
                if (resultCode == Activity.RESULT_OK && data?.data != null) arrayOf(data.data!!) else null
    }
}
