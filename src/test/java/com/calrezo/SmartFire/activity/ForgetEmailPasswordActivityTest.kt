/*
 * Robolectric test of the email password reset, reached from the login screen's email tab. The
 * reset screen must stay open without asking for a sign-in. Three addresses are then tried in
 * turn: a malformed one gets the format toast, an unknown one gets the failure text joined by a
 * space to the account-not-exist text, and a known one closes the screen with the success toast.
 */
package com.calrezo.SmartFire.activity

import android.text.InputType
import android.view.View
import android.widget.EditText
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgetEmailPasswordActivityTest {
    @Test
    fun checksTheAddressAndHasTheCloudMailAResetLink() {
        val app = MyApplication.myApplication
        // Stored as on before the login screen is built, as the login tests do too.
        UsefullUtils.saveSetting(app, "privacy_policy", "on")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.rbt_login_email).performClick()
        login.findViewById<View>(R.id.txt_forget_password).performClick()
        // opened before any sign-in: it does not send the user back to sign in
        val forget = Robolectric.buildActivity(ForgetEmailPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(forget.isFinishing)

        val email = forget.findViewById<EditText>(R.id.edit_phone)
        // The field takes an email address, so its input type must be plain text with the
        // email-address variation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.inputType)
        // Has no dot in the domain, so it is refused on the device before anything is sent.
        email.setText("member@example")
        Cloud.tap(forget.findViewById(R.id.btn_next))
        assertEquals(app.getString(R.string.forget_email_err_format), ShadowToast.getTextOfLatestToast())
        email.setText("nobody@example.com")
        Cloud.tap(forget.findViewById(R.id.btn_next))
        // Expected refusal: the send-failure text, one space, then the cloud's account-not-exist
        // message.
        val refused = app.getString(R.string.forget_password_email_send_fail) + " " + app.getString(R.string.ERR_ACCOUNT_NOT_EXIST)
        Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == refused }

        email.setText("member@example.com")
        Cloud.tap(forget.findViewById(R.id.btn_next))
        Cloud.idleUntil { forget.isFinishing }
        assertEquals(app.getString(R.string.forget_password_email_send_succeed), ShadowToast.getTextOfLatestToast())
        Cloud.logLine("Mail to member@example.com: ")
    }
}
