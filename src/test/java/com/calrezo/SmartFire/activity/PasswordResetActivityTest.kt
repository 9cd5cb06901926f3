/*
 * Signs in with a dedicated account and drives the change-password screen through mismatched new
 * passwords, a wrong old password and a correct change. After the change it checks that the saved
 * password and access token are cleared and LoginActivity is started. The finally block sets the
 * account's password back through Cloud.restorePassword. That result is asserted only afterwards,
 * so a failed restore is reported without hiding an earlier assertion failure.
 */
package com.calrezo.SmartFire.activity

import android.widget.EditText
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** change password, signed in */
@RunWith(RobolectricTestRunner::class)
class PasswordResetActivityTest {
    private val account = "13800000005" // a member: its password is set back at the end

    @Test
    fun changesThePasswordThenSignsOut() {
        val app = MyApplication.myApplication
        Cloud.signIn(account)
        val screen = Robolectric.buildActivity(PasswordResetActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.reset_password_tittle), screen.findViewById<TextView>(R.id.title_bar_title).text.toString())

        fun submit(old: String, new: String, again: String) {
            screen.findViewById<EditText>(R.id.edit_password_old).setText(old)
            screen.findViewById<EditText>(R.id.edit_password_new_1).setText(new)
            screen.findViewById<EditText>(R.id.edit_password_new_2).setText(again)
            Cloud.tap(screen.findViewById(R.id.btn_submit))
        }
        var restored = false
        try {
            // Differing new passwords are caught on the screen itself, so the toast is there at
            // once with no wait.
            submit(Cloud.PASSWORD, "654321", "654322")
            assertEquals(app.getString(R.string.tips_password_reset_1), ShadowToast.getTextOfLatestToast())
            // A wrong old password is refused by the server, so the toast is awaited. The saved
            // password must stay in Hawk.
            submit("wrong", "654321", "654321")
            Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.tips_password_reset_fail) }
            assertTrue(Hawk.contains("password"))

            submit(Cloud.PASSWORD, "654321", "654321")
            Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.tips_password_reset_succeed) }
            // Success removes the saved password and empties the access token, which signs the
            // user out.
            assertFalse(Hawk.contains("password"))
            assertEquals("", app.access_token)
            assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
            assertTrue(screen.isFinishing)
        } finally {
            // Runs even when an assertion fails, so the account's password is set back for other
            // tests.
            restored = Cloud.restorePassword(account, "654321")
        }
        assertTrue("the stand-in holds the new password", restored)
    }
}
