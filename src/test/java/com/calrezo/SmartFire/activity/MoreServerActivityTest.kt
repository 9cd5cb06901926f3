/*
 * Robolectric tests of the server screen, where row 0 is china and row 1 is europe. Choosing
 * Europe must store the server in the application and in the settings, remove the saved password,
 * clear the user id, stop SmartFireService, close the open screens and restart at the splash
 * screen with a cleared task. With no password stored, the splash screen then goes to the login
 * screen. The second test switches to Europe and back to China, checking that the tick follows the
 * stored server each time.
 */
package com.calrezo.SmartFire.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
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

@RunWith(RobolectricTestRunner::class)
class MoreServerActivityTest {
    private fun ticked(list: RecyclerView) = (0 until list.childCount)
            .filter { list.getChildAt(it).findViewById<View>(R.id.image_arrow_right).visibility == View.VISIBLE }

    @Test
    fun choosingEuropeSignsOutAndRestartsAtSplash() {
        Cloud.signIn()
        val app = MyApplication.myApplication
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.btn_more_server).performClick()
        val more = Robolectric.buildActivity(MoreServerActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        val list = more.findViewById<RecyclerView>(R.id.recycler_device)
        assertEquals(listOf(0), ticked(list))
        list.getChildAt(1).performClick()

        // The field really is named sever on the application object.
        assertEquals("europe", app.sever)
        assertEquals("europe", UsefullUtils.getSetting(Constant.SERVER, ""))
        assertFalse(Hawk.contains("password"))
        assertEquals("", app.customerUserId)
        assertEquals(app.packageName + ".SmartFireService", shadowOf(app).nextStoppedService.component!!.className)
        assertTrue("the others are closed", setting.isFinishing && more.isFinishing)
        // HttpManage.host still points at the host given by the smartfire.host system property, so
        // the tests keep using the same server after the switch.
        assertEquals("the host setting still points here", "http://" + System.getProperty("smartfire.host"), HttpManage.host)
        val restart = shadowOf(more).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        // The splash screen opens the login screen because the password was removed.
        assertEquals("no password: sign in again", LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun theTickFollowsTheStoredServer() {
        // Europe first, then China, so the second round has to move the tick back to row 0.
        for ((row, server) in listOf(1 to "europe", 0 to "china")) {
            val more = Robolectric.buildActivity(MoreServerActivity::class.java).setup().get()
            more.findViewById<RecyclerView>(R.id.recycler_device).getChildAt(row).performClick()
            assertEquals(server, MyApplication.myApplication.sever)
            val next = Robolectric.buildActivity(MoreServerActivity::class.java).setup().get()
            assertEquals(listOf(row), ticked(next.findViewById(R.id.recycler_device)))
        }
    }
}
