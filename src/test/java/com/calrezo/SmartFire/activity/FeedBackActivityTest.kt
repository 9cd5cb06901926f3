/*
 * Robolectric tests of the feedback screen, from attaching photos and submitting text through to
 * the detail screen, the history list and the enlarged photo popup. A photo is attached by
 * clicking the add button and a dialog button, then answering the activity started for a result
 * with a small JPEG written on disk, so no real camera or gallery runs. Every click goes through a
 * helper that sleeps longer than the screen's 500 ms click window. Storage and camera permissions
 * are granted before each test. The second test covers the three-photo limit and the refusal of
 * too-short text, where no screen may be started.
 */
package com.calrezo.SmartFire.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.model.Feedback
import com.calrezo.SmartFire.utils.SmartHomeSave
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.io.OutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FeedBackActivityTest {
    private val app get() = MyApplication.myApplication

    /**
     * Granted on the shadow application before every test, for the storage and camera use behind
     * the photo buttons.
     */
    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * Encodes a blank 64×48 RGB image as JPEG; use closes the stream even when the write throws,
     * so the file is complete before the result is delivered.
     */
    private fun writeJpeg(out: OutputStream) = out.use { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    /** a click as the user makes it: this screen ignores clicks closer than 500 ms */
    private fun click(view: View) {
        // 510 ms is 10 ms past the 500 ms window, so every helper click counts, at the cost of
        // half a second per click.
        Thread.sleep(510)
        view.performClick()
    }

    /** the add button, then the dialog's [button]; the camera or gallery answers with a photo */
    private fun addPhoto(feedback: FeedBackActivity, button: Int) {
        val photos = feedback.findViewById<LinearLayout>(R.id.container_photos)
        // Counted before the click, so the wait at the end can demand exactly one new thumbnail
        // and not merely some change.
        val count = photos.childCount
        click(feedback.findViewById(R.id.ivbtn_choose_photo))
        click(ShadowDialog.getLatestDialog().findViewById(button))
        // Takes the intent the dialog button started for a result; the result below is matched to
        // this same intent.
        val asked = shadowOf(feedback).nextStartedActivityForResult.intent
        val answer = Intent()
        if (asked.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            // Camera path: the screen chose the output file, and only its last path segment is
            // reused to write the JPEG into the app's photo folder, so the answer carries no data
            // Uri.
            val uri = asked.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!  // the app's file, shared through its FileProvider
            writeJpeg(File(SmartHomeSave.getSmarthomePhotoPath(app), uri.lastPathSegment!!).outputStream())
        } else {
            // Gallery path: the count in the name keeps files apart, e.g. three picks in a row
            // write gallery0.jpg, gallery1.jpg and gallery2.jpg.
            val file = File(app.cacheDir, "gallery$count.jpg")
            writeJpeg(file.outputStream())
            answer.data = Uri.fromFile(file)
        }
        shadowOf(feedback).receiveResult(asked, Activity.RESULT_OK, answer)
        Cloud.idleUntil { photos.childCount == count + 1 }
    }

    @Test
    fun feedbackWithPhotosIsSentShownAndListedInTheHistory() {
        Cloud.signIn()
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        addPhoto(feedback, R.id.btn_phone_takephoto)
        addPhoto(feedback, R.id.btn_local_photo)
        // nanoTime makes the text unique, so the history check can pick out this run's entry among
        // older ones.
        val content = "The alarm beeps at night " + System.nanoTime()
        feedback.findViewById<EditText>(R.id.edit_feedback_content).setText(content)
        // Drops the photo-picker intents started earlier, so the next started activity is the one
        // the submit opens.
        shadowOf(feedback).clearNextStartedActivities()
        click(feedback.findViewById(R.id.btn_submit))
        // Allows 20 s because both photos have to reach the server before the detail screen opens.
        Cloud.idleUntil(20000) { shadowOf(feedback).peekNextStartedActivity() != null }

        val shown = shadowOf(feedback).nextStartedActivity
        val sent = shown.getSerializableExtra("feedback") as Feedback
        assertEquals(2, sent.images.size)
        // Both images carry URLs under /files/ on the host named by the smartfire.host system
        // property, which shows they were uploaded.
        assertTrue(sent.images.all { it.startsWith("http://" + System.getProperty("smartfire.host") + "/files/") })
        // Pause, stop, restart, start and resume act out leaving and coming back; the count check
        // below proves the content is not added a second time.
        val detail = Robolectric.buildActivity(FeedBackDetailActivity::class.java, shown).setup().pause().stop().restart().start().resume().get()
        assertEquals(content, detail.findViewById<TextView>(R.id.txt_feedback_customer).text.toString())
        assertEquals("shown once after the user comes back", 1, detail.findViewById<ViewGroup>(R.id.feedback_container).childCount)
        detail.onBackPressed()
        assertNull("a new feedback goes back without the history", shadowOf(detail).nextStartedActivity)

        val again = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        // The title bar's right text opens the history list, started from a fresh feedback screen.
        click(again.findViewById(R.id.title_tv_Right))
        val history = Robolectric.buildActivity(FeedBackListActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recycler_feedback)
        Cloud.idleUntil { list.childCount > 2 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val last = rows.last()
        assertEquals("the newest is at the bottom, on the right", content, last.findViewById<TextView>(R.id.txt_feedback_customer).text.toString())
        assertEquals(View.VISIBLE, last.findViewById<View>(R.id.view_right).visibility)
        // Only rows whose image is visible carry a photo; their tags must be exactly the two
        // uploaded URLs, compared as sets so order does not matter.
        val photos = rows.map { it.findViewById<ImageView>(R.id.img_feedback_customer) }.filter { it.visibility == View.VISIBLE }
        assertEquals(sent.images.toSet(), photos.map { it.tag }.toSet())

        // Tapping a photo shows a popup; tapping its rl_big_image area has to dismiss it.
        photos[0].performClick()
        val big = shadowOf(app).latestPopupWindow
        assertTrue(big.isShowing)
        big.contentView.findViewById<View>(R.id.rl_big_image).performClick()
        assertFalse(big.isShowing)
    }

    @Test
    fun atMostThreePhotosAndAtLeastFiveCharacters() {
        // Setting the token time stands in for a full sign-in, since this test sends nothing that
        // succeeds.
        app.refreshTokenTime = System.currentTimeMillis()  // signed in a moment ago
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        // Three photos reach the limit, so the fourth tap on the add button is refused with a
        // toast.
        repeat(3) { addPhoto(feedback, R.id.btn_local_photo) }
        // Counted before the tap, so the equality below proves the refused tap opened no dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        click(feedback.findViewById(R.id.ivbtn_choose_photo))
        assertEquals(feedback.getString(R.string.select_photo_too_much), ShadowToast.getTextOfLatestToast())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        feedback.findViewById<EditText>(R.id.edit_feedback_content).setText("four")
        shadowOf(feedback).clearNextStartedActivities()
        click(feedback.findViewById(R.id.btn_submit))
        assertEquals(feedback.getString(R.string.feedback_content_too_less), ShadowToast.getTextOfLatestToast())
        // The sleep and the idle give any pending work time to start a screen before the check
        // that none was started.
        Thread.sleep(300)
        Cloud.idleUntil { true }
        assertNull(shadowOf(feedback).nextStartedActivity)
    }
}
