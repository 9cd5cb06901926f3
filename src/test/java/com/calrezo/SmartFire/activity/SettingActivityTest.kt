/*
 * Checks the settings screen under the Chinese locale, where the phone, SMS and mail push rows are
 * visible. The voice, vibration and app push switches are written to local settings. The phone
 * push status goes to the cloud and comes back on a fresh user-info fetch. The SMS quota text is
 * filled from the cloud, and each row starts its own screen.
 */
package com.calrezo.SmartFire.activity

import android.view.View
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /** In Chinese, where the phone, SMS and mail push rows show */
    @Test
    @Config(qualifiers = "zh-rCN")
    fun switchesAreStoredPushStatusGoesToTheCloudQuotasRefreshAndRowsOpenTheirScreens() {
        Cloud.signIn()
        val app = MyApplication.myApplication
        // Set to zero so the quota text can only read 10 after the screen fetches the count from
        // the cloud again.
        app.pushSmsNumber = 0
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.more_push_fun_container).visibility)
        val sms = setting.findViewById<TextView>(R.id.txt_sms_push_num)
        Cloud.idleUntil { sms.text == setting.getString(R.string.txt_push_number, "10") }

        // Each switch starts on, so one tap on each must leave all three saved values at off.
        setting.findViewById<View>(R.id.txt_setting_voice).performClick()
        setting.findViewById<View>(R.id.toggle_setting_vibration).performClick()
        setting.findViewById<View>(R.id.txt_setting_app_push).performClick()
        assertEquals("off", UsefullUtils.getSetting("setting_msg_voice", "on"))
        assertEquals("off", UsefullUtils.getSetting("setting_msg_vibration", "on"))
        assertEquals("off", UsefullUtils.getSetting("setting_msg_app_push", "on"))

        setting.findViewById<View>(R.id.txt_setting_phone_push).performClick()
        Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == setting.getString(R.string.txt_setting_succeed) }
        assertEquals(0, app.pushPhoneStatus)
        // -1 marks the status as unset, so the wait below ends only after getUserInfo writes back
        // the value the cloud holds.
        app.pushPhoneStatus = -1
        setting.getUserInfo()
        Cloud.idleUntil { app.pushPhoneStatus != -1 }
        assertEquals("the cloud keeps it", 0, app.pushPhoneStatus)
        // The toggle is the second control for the same status; waiting for 1 checks that it turns
        // phone push back on through the cloud.
        setting.findViewById<View>(R.id.toggle_setting_phone_push).performClick()
        Cloud.idleUntil { app.pushPhoneStatus == 1 }

        val rows = mapOf(R.id.btn_recharge to RechargeActivity::class.java, R.id.btn_more_languages to MoreLanguageActivity::class.java,
                R.id.btn_more_server to MoreServerActivity::class.java, R.id.btn_not_disturb_period to AddDeviceActivity::class.java,
                R.id.btn_user_push_manager to AddDeviceActivity::class.java)
        // nextStartedActivity removes the intent it returns, so each click is matched with its own
        // intent before the next click.
        for ((row, screen) in rows) {
            setting.findViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(setting).nextStartedActivity.component!!.className)
        }
        // This row's intent was already taken in the loop, so it is clicked again to read the page
        // key it passes.
        setting.findViewById<View>(R.id.btn_user_push_manager).performClick()
        assertEquals("user_push_manager", shadowOf(setting).nextStartedActivity.getStringExtra("WEBVIEW_URL"))
    }
}
