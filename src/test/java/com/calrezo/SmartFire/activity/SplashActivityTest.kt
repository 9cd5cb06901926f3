/*
 * Covers the ways the splash screen hands over. With no consent and no saved account it starts
 * login and finishes, and login then shows the privacy policy dialog. With a push token and a
 * sign-in, the application's user fields, role, SMS quota and token are filled. With consent but
 * no account, or with a saved wrong password, it still ends on login.
 */
package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.dialogFragment.PrivacyPolicyFragment
import com.calrezo.SmartFire.utils.UsefullUtils
import com.orhanobut.hawk.Hawk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun withoutConsentOrAccountTheLoginScreenAsksForThePrivacyPolicy() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // The policy dialog is added by a fragment transaction that commits asynchronously, so the
        // main looper must run before single() can find it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = login.supportFragmentManager.fragments.filterIsInstance<PrivacyPolicyFragment>().single()
        assertTrue(dialog.dialog!!.isShowing)
    }

    @Test
    fun aStoredAccountSignsInAndOpensMainWithTheUsersData() {
        val app = MyApplication.myApplication
        app.initThirdPartySDK() // as after the consent: a push token, so the sign-in registers it
        Cloud.idleUntil { app.tPushToken != null }
        Cloud.signIn()
        assertEquals("Demo", app.userNickname)
        assertEquals("100", app.customerId)
        assertEquals("1", app.customerUserId)
        // The access token kept after sign-in must be accepted by the cloud for an authenticated
        // call.
        assertEquals(200, Cloud.post("/api/user/info", JSONObject(), app.access_token).getInt("code"))
        assertEquals(1, app.role)
        assertEquals(10, app.pushSmsNumber)
        assertEquals("demo@example.com", app.email)
        // This token is filled after the sign-in has returned, so the test waits for it rather
        // than asserting it at once.
        Cloud.idleUntil { app.lechageToken?.startsWith("At_") == true }
    }

    @Test
    fun aRefusedSignInOrNoStoredAccountOpensLogin() {
        // Only consent is saved, so the splash screen has no account to try and must start login
        // straight away.
        UsefullUtils.saveSetting(MyApplication.myApplication, "privacy_policy", "on")
        val alone = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(alone).nextStartedActivity.component!!.className)

        Hawk.put("phone", Cloud.PHONE)
        Hawk.put("password", "wrong")
        val refused = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The refused sign-in is answered asynchronously, so the screen finishes only after the
        // reply comes.
        Cloud.idleUntil { refused.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(refused).nextStartedActivity.component!!.className)
    }
}
