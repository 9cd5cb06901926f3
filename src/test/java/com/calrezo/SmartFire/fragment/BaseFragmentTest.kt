/*
 * Tests the home tab's web page and its JavaScript bridge in MainActivity, with the ScriptLog
 * shadow in place. openHomeTab signs in, opens MainActivity and takes the web view and the object
 * registered as codeScan, so every test calls it first. The tests check the session handed to the
 * page's localStorage and the switch to a bundled page when loading fails. They check each bridge
 * call and the script it sends back, and a camera opened from the page for live view, rename and
 * delete. result answers the latest activity started for a result and runs the looper, so the
 * answer's script gets evaluated.
 */
package com.calrezo.SmartFire.fragment

import android.Manifest.permission
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import android.widget.EditText
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.ScriptLog
import com.calrezo.SmartFire.Web
import com.calrezo.SmartFire.activity.AddDeviceActivity
import com.calrezo.SmartFire.activity.MainActivity
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.widget.web.MyWebView
import com.calrezo.SmartFire.widget.web.WebJsNative
import com.libzxing.activity.CaptureActivity
import com.mm.android.mediaplaymodule.MediaPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptLog::class])
class BaseFragmentTest {
    private val app get() = MyApplication.myApplication
    /**
     * Set by openHomeTab; reading them before that call throws.
     */
    private lateinit var main: MainActivity
    private lateinit var web: MyWebView
    private lateinit var page: WebJsNative

    private fun openHomeTab() {
        Cloud.signIn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        web = main.findViewById(R.id.web_main_map)
        page = shadowOf(web).getJavascriptInterface("codeScan") as WebJsNative
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun result(data: Intent) {
        // The pending request is read so the result goes back with the request code it was started
        // with.
        val asked = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data)
        idle()
    }

    @Test
    fun theTabHandsTheSessionToItsPageAndFallsBackWhenThePageFails() {
        openHomeTab()
        val url = app.webHostUrl + "/miscellaneous/SmartFire/devicelist.html"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(URL(url).readText().contains("860000000000001"))

        val client = shadowOf(web).webViewClient
        // The first finished load writes every session key to localStorage and then reloads, so
        // the page can read them.
        client.onPageFinished(web, url)
        val scripts = Web.scripts(web)
        for ((key, value) in listOf("accessToken" to app.access_token, "nickName" to app.userNickname, "customerId" to "100",
                "customerUserId" to "1", "host" to app.webHostUrl + "/", "server" to "china", "loginAccount" to Cloud.PHONE,
                "channel" to "calrezo")) {
            assertTrue(key, scripts.contains("window.localStorage.setItem('$key', '$value');"))
        }
        assertEquals("location.replace(location.href);", scripts.last())
        scripts.clear()
        // A second finish of the same page writes no session keys, so the reload does not repeat
        // without end.
        client.onPageFinished(web, url)
        assertFalse(scripts.any { it.contains("accessToken") })

        // Each broadcast makes the tab write one more localStorage entry, first the new token and
        // then the time of the latest alarm message.
        app.sendBroadcast(Intent("refresh_token"))
        idle()
        assertEquals("window.localStorage.setItem('accessToken', '${app.access_token}');", scripts.last())
        app.sendBroadcast(Intent("on_alarm_com"))
        idle()
        assertTrue(scripts.last().startsWith("window.localStorage.setItem('mqtt_message_time', '"))

        val unreachable = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        }
        // An error on another URL, built with false, leaves the loaded page alone. An error on the
        // page's own URL loads the bundled copy from the assets.
        client.onReceivedError(web, Web.request(app.webHostUrl + "/img/missing.png", false), unreachable)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        client.onReceivedError(web, Web.request(url), unreachable)
        assertEquals("file:///android_asset/map/devicelist.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun theTabsBridgeAnswersThePage() {
        openHomeTab()
        // Granted up front, so no bridge call stops at a permission prompt.
        shadowOf(app).grantPermissions(permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE,
                permission.READ_CONTACTS, permission.CALL_PHONE)

        page.scanVrCode()
        idle()
        assertEquals(CaptureActivity::class.java.name, shadowOf(main).peekNextStartedActivity().component!!.className)
        result(Intent().putExtra("result", "860000000000009"))
        assertEquals("CallbackImeiStr('860000000000009');", shadowOf(web).lastEvaluatedJavascript)

        page.getContact()
        idle()
        val contact = Uri.parse("content://com.android.contacts/data/phones/7")
        // The cursor is set after getContact starts the picker and before the result, because the
        // app queries the picked URI when the result comes.
        shadowOf(app.contentResolver).setCursor(contact, RoboCursor().apply {
            setColumnNames(listOf("display_name", "data1"))
            setResults(arrayOf(arrayOf<Any>("Fire Warden", "138 0000 0009")))
        })
        result(Intent().setData(contact))
        // The spaces in the picked number are removed before it is handed to onContactGet.
        assertEquals("onContactGet('Fire Warden', '13800000009');", shadowOf(web).lastEvaluatedJavascript)

        page.getPhoto()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_local_photo).performClick()
        val image = File(app.cacheDir, "photo.png")
        image.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        result(Intent().setData(Uri.fromFile(image)))
        // The base64 script arrives asynchronously, so the test waits for it instead of idling
        // once.
        Cloud.idleUntil { shadowOf(web).lastEvaluatedJavascript.startsWith("onPhotoCome('data:image/png;base64,") }

        page.callContact("119")
        idle()
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:119", call.dataString)

        page.copyAction("SN-COPY")
        assertEquals("SN-COPY", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
        page.shareAction("SN-SHARE")
        idle()
        val qr = ShadowDialog.getLatestDialog()
        assertTrue(qr.isShowing)
        page.showProgress()
        idle()
        val progress = ShadowDialog.getLatestDialog()
        // The progress dialog must be a new dialog, not the QR dialog that shareAction left
        // showing.
        assertTrue(progress != qr && progress.isShowing)
        page.dismissProgress()
        idle()
        assertFalse(progress.isShowing)

        // Two history entries give goBack a page to return to.
        shadowOf(web).pushEntryToHistory(app.webHostUrl + "/miscellaneous/SmartFire/devicelist.html")
        shadowOf(web).pushEntryToHistory(app.webHostUrl + "/miscellaneous/SmartFire/devicelist.html?device=1")
        page.goBack()
        idle()
        assertEquals(1, shadowOf(web).goBackInvocations)
    }

    @Test
    fun aCameraOpensFromTheTabForLiveViewRenameAndDelete() {
        openHomeTab()
        // The camera SDK must finish starting before the page can open a camera.
        Cloud.idleUntil { app.leSDKInitSucceed }
        // A serial built from the current time gives each run a device that is not yet bound.
        val serial = "SN-" + System.currentTimeMillis()
        val device = Cloud.answer { HttpManage.getHttpManage().bindDevice(app, serial, null, false, it) }.getJSONObject("data")
        val devices = URL(app.webHostUrl + "/miscellaneous/SmartFire/devicelist.html")

        page.openLcIpcUi(device.toString())
        idle()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(MediaPlayActivity::class.java.name, open.component!!.className)
        val camera = Robolectric.buildActivity(MediaPlayActivity::class.java, open).setup().get()
        val screen = camera.window.decorView
        // Live, Rename, Renamed and Delete are looked up by their text on the camera screen.
        Cloud.idleUntil { Web.text(screen, "Live") != null }

        Web.views(screen, EditText::class.java).single().setText("Hall camera")
        Web.text(screen, "Rename")!!.performClick()
        Cloud.idleUntil { Web.text(screen, "Renamed") != null }
        // The device list page is read again so the rename is seen in the cloud's data, not just
        // on screen.
        assertTrue(devices.readText().contains("Hall camera"))

        camera.findViewById<View>(R.id.rl_more_setting).performClick()
        val more = shadowOf(camera).nextStartedActivity
        assertEquals(AddDeviceActivity::class.java.name, more.component!!.className)
        assertEquals("device_more_menu", more.getStringExtra("WEBVIEW_URL"))

        Web.text(screen, "Delete")!!.performClick()
        Cloud.idleUntil { camera.isFinishing }
        // After the delete, the serial must be gone from the device list page as well.
        assertFalse(devices.readText().contains(serial))
    }
}
