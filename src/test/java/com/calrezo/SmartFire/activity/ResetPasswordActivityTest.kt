/*
 * Walks a forgotten password from the login screen through ForgetPhonePasswordActivity to
 * ResetPasswordActivity. It reads each SMS code from the backend's log through Cloud.logLine. It
 * checks the 60-second resend countdown on the looper's clock, then an empty code, mismatched
 * passwords, a wrong code and the right one. After the right one, the phone and new password are
 * saved in Hawk. The account's password is set back in a finally block and asserted afterwards.
 */
package com.calrezo.SmartFire.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** forgotten password of a phone account: ForgetPhonePasswordActivity, then ResetPasswordActivity */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.calrezo.SmartFire.activity"]) // the screens' countdown runs on the looper's clock
class ResetPasswordActivityTest {
    private val phone = "13800000004" // a member: its password is set back at the end

    /**
     * Takes the latest log line for this phone and keeps the text after its last ": ", the code
     * itself. It is read again before each use because a resend replaces it.
     */
    private fun smsCode() = Cloud.logLine("SMS code for $phone: ").substringAfterLast(": ")

    @Test
    fun anSmsCodeResetsThePassword() {
        val app = MyApplication.myApplication
        UsefullUtils.saveSetting(app, "privacy_policy", "on")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.txt_forget_password).performClick()
        val forget = Robolectric.buildActivity(ForgetPhonePasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        forget.findViewById<EditText>(R.id.edit_phone).setText(phone)
        forget.findViewById<View>(R.id.btn_next).performClick()
        // Next closes the phone screen and starts the reset screen. Once its tip shows, a first
        // code has been logged.
        assertTrue(forget.isFinishing)
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, shadowOf(forget).nextStartedActivity).setup().get()
        Cloud.idleUntil { reset.findViewById<View>(R.id.txt_tip1).visibility == View.VISIBLE }
        val first = Cloud.logLine("SMS code for $phone: ")

        // a new code after the 60 s countdown
        val resend = reset.findViewById<TextView>(R.id.txt_resend_sms_code)
        assertFalse(resend.isEnabled)
        // 61 s of looper time carry the countdown past 60; the instrumented package lets the
        // screen's timer follow this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        resend.performClick()
        // A resend writes a new log line, told apart from the first by its text.
        Cloud.idleUntil { Cloud.logLine("SMS code for $phone: ") != first }

        fun submit(code: String, password: String, again: String) {
            reset.findViewById<EditText>(R.id.edit_sms_code).setText(code)
            reset.findViewById<EditText>(R.id.edit_password).setText(password)
            reset.findViewById<EditText>(R.id.edit_password_next).setText(again)
            Cloud.tap(reset.findViewById(R.id.btn_submit))
        }
        var restored = false
        try {
            submit("", "654321", "654321")
            // With an empty code, submit ends up disabled and the first tip toast shows, with no
            // request made.
            assertFalse(reset.findViewById<View>(R.id.btn_submit).isEnabled)
            assertEquals(app.getString(R.string.reset_password_err_tip1), ShadowToast.getTextOfLatestToast())
            submit(smsCode(), "654321", "654322")
            assertEquals(app.getString(R.string.reset_password_err_tip4), ShadowToast.getTextOfLatestToast())
            // Picks a code sure to differ from the real one: 000000, or 000001 if 000000 happens
            // to be the code.
            submit("000000".takeIf { it != smsCode() } ?: "000001", "654321", "654321")
            // The refusal toast joins the generic failure text and the server's reason with a
            // space.
            val refused = app.getString(R.string.reset_password_err_fail) + " " + app.getString(R.string.ERR_Verification_code_is_wrong_or_has_expired)
            Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == refused }

            submit(smsCode(), "654321", "654321")
            Cloud.idleUntil { reset.isFinishing }
            assertEquals(app.getString(R.string.reset_password_succeed), ShadowToast.getTextOfLatestToast())
            // Success saves this phone and the new password in Hawk for the next sign-in.
            assertEquals(phone, Hawk.get<String>("phone"))
            assertEquals("654321", Hawk.get<String>("password"))
        } finally {
            restored = Cloud.restorePassword(phone, "654321")
        }
        assertTrue("the stand-in holds the new password", restored)
    }
}
