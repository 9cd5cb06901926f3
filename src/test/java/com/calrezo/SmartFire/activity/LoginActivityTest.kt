/*
 * Robolectric tests of sign-in on the login screen, each starting from a fresh screen built with
 * the privacy policy setting on. signIn fills the given account field and the password, then taps
 * the login button. opensMain checks the end state that both tests share: the screen finishes,
 * MainActivity is started, role and token are set, and the demo ids are stored. The Hawk checks
 * show which account keys a sign-in keeps: a phone sign-in keeps phone and password but no email,
 * and an email sign-in keeps the email and drops the phone.
 */
package com.calrezo.SmartFire.activity

import android.view.View
import android.widget.EditText
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app get() = MyApplication.myApplication
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        UsefullUtils.saveSetting(app, "privacy_policy", "on")
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * account is the id of the field to type into, either the phone field or the email field.
     */
    private fun signIn(account: Int, text: String, password: String) {
        login.findViewById<EditText>(account).setText(text)
        login.findViewById<EditText>(R.id.edit_password).setText(password)
        Cloud.tap(login.findViewById(R.id.btn_login))
    }

    private fun opensMain() {
        Cloud.idleUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // Role and token are waited for on their own, because they can arrive after the screen has
        // already finished.
        Cloud.idleUntil { app.role == 1 && app.lechageToken != null }
        assertEquals("100", app.customerId)
        assertEquals("1", app.customerUserId)
    }

    @Test
    fun signsInByPhone() {
        signIn(R.id.edit_login_phone, Cloud.PHONE, Cloud.PASSWORD)
        opensMain()
        assertEquals(Cloud.PHONE, Hawk.get<String>("phone"))
        assertEquals(Cloud.PASSWORD, Hawk.get<String>("password"))
        assertFalse(Hawk.contains("email"))
    }

    @Test
    fun theEmailTabChecksTheAddressShowsTheRefusalThenSignsIn() {
        login.findViewById<View>(R.id.rbt_login_email).performClick()
        signIn(R.id.edit_login_email, "demo@example", Cloud.PASSWORD)
        assertEquals(app.getString(R.string.login_err_email_format), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)

        signIn(R.id.edit_login_email, Cloud.EMAIL, "wrong")
        // Here the refusal text and the reason are joined by a tab, not by the space the reset
        // screen uses.
        val refusal = app.getString(R.string.login_err_login_fail) + "\t" + app.getString(R.string.ERR_PASSWORD_ERR)
        Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == refusal }
        assertFalse(login.isFinishing)

        // Planted before the email sign-in, so the last assertion proves an email sign-in removes
        // the stored phone.
        Hawk.put("phone", Cloud.PHONE)
        signIn(R.id.edit_login_email, Cloud.EMAIL, Cloud.PASSWORD)
        opensMain()
        assertEquals(Cloud.EMAIL, Hawk.get<String>("email"))
        assertFalse(Hawk.contains("phone"))
    }
}
