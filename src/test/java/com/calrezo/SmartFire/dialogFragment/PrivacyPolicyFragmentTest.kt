/*
 * Opens LoginActivity to reach its privacy policy dialog and checks both answers. Agreeing works
 * only after the box is ticked; it then saves consent and starts the SDKs, which yields a push
 * token. Disagreeing finishes the screen, stops SmartFireService, removes the saved password and
 * blanks the user fields. Each test builds its own login screen through policy().
 */
package com.calrezo.SmartFire.dialogFragment

import android.view.View
import android.widget.CheckBox
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.SmartFireService
import com.calrezo.SmartFire.activity.LoginActivity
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
import org.robolectric.shadows.ShadowToast

/** the privacy policy that LoginActivity shows until it is accepted */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyFragmentTest {
    private val app get() = MyApplication.myApplication

    private fun policy(): PrivacyPolicyFragment {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The dialog is added after setup, so the wait lets the fragment appear before single()
        // requires exactly one.
        Cloud.idleUntil { login.supportFragmentManager.fragments.isNotEmpty() }
        return login.supportFragmentManager.fragments.filterIsInstance<PrivacyPolicyFragment>().single()
    }

    @Test
    fun agreeingNeedsTheTickThenStoresTheConsentAndStartsTheSdks() {
        val policy = policy()
        val agree = policy.requireView().findViewById<View>(R.id.txt_confirm)
        // Without the tick, the click only shows a toast and consent stays off.
        agree.performClick()
        assertEquals(app.getString(R.string.tip_read_agree_policy), ShadowToast.getTextOfLatestToast())
        assertEquals("off", UsefullUtils.getSavedSetting(app, "privacy_policy", "off"))

        policy.requireView().findViewById<CheckBox>(R.id.cbx_agree).isChecked = true
        Cloud.tap(agree)
        assertEquals("on", UsefullUtils.getSavedSetting(app, "privacy_policy", "off"))
        // A push token shows the SDKs started, and a null dialog shows the fragment has closed.
        Cloud.idleUntil { policy.dialog == null && app.tPushToken != null }
    }

    @Test
    fun disagreeingForgetsTheUserClosesTheScreensAndStopsTheService() {
        // A saved account and user fields are seeded so the test can see disagreeing clear them.
        Hawk.put("phone", Cloud.PHONE)
        Hawk.put("password", Cloud.PASSWORD)
        app.customerUserId = "1"
        app.phoneNum = Cloud.PHONE
        val policy = policy()
        policy.requireView().findViewById<View>(R.id.txt_cancel).performClick()
        assertTrue(policy.requireActivity().isFinishing)
        assertEquals(SmartFireService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(Hawk.contains("password"))
        assertEquals("", app.customerUserId)
        assertEquals("", app.phoneNum)
        assertEquals("off", UsefullUtils.getSavedSetting(app, "privacy_policy", "off"))
    }
}
