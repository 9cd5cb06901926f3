/*
 * Checks, under Robolectric, how MyWebView handles network requests and JavaScript dialogs. The
 * first test calls the WebViewClient's shouldInterceptRequest directly. A null answer means the
 * WebView fetches the URL itself. A response with null data is an empty answer that stands in for
 * the resource. Two files on the web host are served from raw resources with their own MIME types.
 * The second test builds the view on a real activity and calls the WebChromeClient's alert,
 * confirm and prompt handlers, then checks how each JsResult was settled.
 */
package com.calrezo.SmartFire.widget.web

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebSettings
import android.widget.EditText
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.Web
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyWebViewTest {
    /**
     * A getter, so each read takes MyApplication.myApplication as it is at that moment, which is
     * the application Robolectric built for the running test.
     */
    private val app get() = MyApplication.myApplication

    @Test
    fun theWebHostAndListedHostsLoadOthersAreBlockedAndBundledLibrariesComeFromRaw() {
        val web = MyWebView(app)
        // With MIXED_CONTENT_NEVER_ALLOW, a secure page may not load plain-http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val client = shadowOf(web).webViewClient
        assertNull(client.shouldInterceptRequest(web, Web.request(app.webHostUrl + "/miscellaneous/SmartFire/index.html")))
        assertNull(client.shouldInterceptRequest(web, Web.request("https://api.map.baidu.com/api?v=3.0")))
        // A host that is not the web host gets a non-null response whose data is null, so nothing
        // from it reaches the page.
        assertNull(client.shouldInterceptRequest(web, Web.request("https://tracker.example.net/t.js", false))!!.data)
        // The file name matches a bundled library, but the host does not, so the request is still
        // emptied: serving depends on the host as well as the path.
        assertNull(client.shouldInterceptRequest(web, Web.request("https://tracker.example.net/jquery-3.1.0.min.js", false))!!.data)

        val jquery = client.shouldInterceptRequest(web, Web.request(app.webHostUrl + "/js/jquery-3.1.0.min.js", false))!!
        assertEquals("text/javascript", jquery.mimeType)
        // The served bytes must equal the raw resource byte for byte.
        assertArrayEquals(app.resources.openRawResource(R.raw.jquery_3_1_0_min).readBytes(), jquery.data.readBytes())
        assertEquals("text/css", client.shouldInterceptRequest(web, Web.request(app.webHostUrl + "/css/animate.css", false))!!.mimeType)
    }

    @Test
    fun alertConfirmAndPromptAnswerThePage() {
        // Dialogs are shown on an activity window, so this test needs an activity rather than the
        // application.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val web = MyWebView(activity)
        val chrome = shadowOf(web).webChromeClient
        val url = app.webHostUrl + "/miscellaneous/SmartFire/add_member.html"
        // Each JsResult here is built with a receiver that adds it to done once confirm() or
        // cancel() settles it. Being in done shows the page got an answer, and result tells which
        // answer.
        val done = ArrayList<JsResult>()

        val alert = JsResult { done.add(it) }
        // True means the client handles the alert itself instead of leaving it to the WebView.
        assertTrue(chrome.onJsAlert(web, url, "Saved", alert))
        // Idling runs any work the client posted to the main looper before the toast and the
        // result are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertTrue(alert in done && alert.result)

        val confirm = JsResult { done.add(it) }
        assertTrue(chrome.onJsConfirm(web, url, "Delete the member?", confirm))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirm in done && confirm.result)

        val prompt = JsPromptResult { done.add(it) }
        // The default value "Hall" must appear prefilled in the dialog's edit0 field.
        assertTrue(chrome.onJsPrompt(web, url, "Name", "Hall", prompt))
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        val input = dialog.findViewById<EditText>(R.id.edit0)
        assertEquals("Hall", input.text.toString())
        input.setText("Kitchen")
        // The view that Web.text returns for the OK label is clicked, and the prompt must then
        // carry the edited text.
        Web.text(dialog, app.getString(R.string.ok_button))!!.performClick()
        assertEquals("Kitchen", prompt.stringResult)
    }
}
