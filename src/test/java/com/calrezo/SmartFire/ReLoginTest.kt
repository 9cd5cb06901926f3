/*
 * A single Robolectric test that ends a session twice. The first time goes through the Me tab's
 * exit row and its confirm dialog. The second time the sign-in time is pushed back and a fresh
 * MainActivity is built. After each, assertSignedOut checks the same traces: empty token, stored
 * password removed, service stopped, sign-in screen started and the screen finishing.
 */
package com.calrezo.SmartFire

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.calrezo.SmartFire.activity.LoginActivity
import com.calrezo.SmartFire.activity.MainActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** MyApplication.reLogin: from the Me tab's exit, and from any screen resumed with a token over 90 minutes old */
@RunWith(RobolectricTestRunner::class)
class ReLoginTest {
    private val app get() = MyApplication.myApplication

    private fun assertSignedOut(screen: Activity) {
        // Runs the main looper so the sign-out's posted work has finished before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", app.access_token)
        assertFalse(Hawk.contains("password"))
        assertEquals(SmartFireService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // nextStoppedService and nextStartedActivity each consume one recorded intent, which is
        // why a second signIn can be checked the same way afterwards.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun signingOutOrAnOldTokenEndsTheSession() {
        Cloud.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rbt_me).performClick()
        // The exit row exists only once the Me tab's content has been built after the click, so
        // the test waits for it instead of reading it at once.
        Cloud.idleUntil { main.findViewById<View>(R.id.container_exit_account) != null }
        main.findViewById<View>(R.id.container_exit_account).performClick()
        // The exit row only asks for confirmation; the session ends on the dialog's positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertSignedOut(main)

        Cloud.signIn()
        // Pushing the time back by 91 minutes makes the token one minute over the 90-minute limit.
        // setup() resumes the new MainActivity, and that resume is where the age is checked.
        app.refreshTokenTime -= 91 * 60 * 1000L
        assertSignedOut(Robolectric.buildActivity(MainActivity::class.java).setup().get())
    }
}
