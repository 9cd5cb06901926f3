/*
 * Checks the about screen end to end: the version text, and the two clickable spans in the
 * agreement text opening AddDeviceActivity with page keys in text order. It also checks that the
 * share dialog's QR image decodes to the app link and that the feedback entry starts
 * FeedBackActivity. Each started intent is taken from the activity's shadow right after the click
 * that caused it.
 */
package com.calrezo.SmartFire.activity

import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Test
    fun versionLinksTheAppQrCodeAndFeedback() {
        MyApplication.myApplication.refreshTokenTime = System.currentTimeMillis()  // signed in a moment ago
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("V1.2.5.0", about.findViewById<TextView>(R.id.txt_app_version).text.toString())

        val links = about.findViewById<TextView>(R.id.txt_service_agreement)
        val text = links.text as Spanned
        // getSpans does not promise text order, so sorting by start offset pairs the first span
        // with service_agreement and the second with privacy_policy. zip stops at the shorter
        // list, so extra spans go unchecked.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        for ((span, page) in spans.zip(listOf("service_agreement", "privacy_policy"))) {
            span.onClick(links)
            // Reading nextStartedActivity removes it from the queue, so each click is checked
            // against its own intent.
            val next = shadowOf(about).nextStartedActivity
            assertEquals(AddDeviceActivity::class.java.name, next.component!!.className)
            assertEquals(page, next.getStringExtra("WEBVIEW_URL"))
        }

        about.findViewById<View>(R.id.txt_share_app).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // findImage takes the first ImageView in depth-first order. The cast fails with
        // ClassCastException if its drawable is not a BitmapDrawable.
        val qr = ((dialog.window!!.decorView as ViewGroup).findImage()!!.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height)
        qr.getPixels(pixels, 0, qr.width, 0, 0, qr.width, qr.height)
        // RGBLuminanceSource turns the ARGB pixels into grey levels, HybridBinarizer makes them
        // black and white, and QRCodeReader throws NotFoundException when it finds no code.
        val content = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertEquals("https://io.vendor.example/miscellaneous/SmartFireAppQr.html", content)

        about.findViewById<View>(R.id.txt_feed_back).performClick()
        assertEquals(FeedBackActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
    }

    /**
     * Depth-first search in child order that never checks the receiver itself. An ImageView found
     * inside an earlier child wins over later siblings, and null means no ImageView anywhere
     * below.
     */
    private fun ViewGroup.findImage(): ImageView? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ImageView) return child
            if (child is ViewGroup) child.findImage()?.let { return it }
        }
        return null
    }
}
