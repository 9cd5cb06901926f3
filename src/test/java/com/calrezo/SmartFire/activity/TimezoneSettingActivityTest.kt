/*
 * Sets the user's timezone through the timezone screen. The test searches for a city and taps its
 * single result, then checks two outcomes. An accepted pick is kept both locally and in the cloud.
 * A refused pick shows a failure toast and keeps the old value. setInCloud writes +08:00 straight
 * through HttpManage, and that is the starting value the refused case expects.
 */
package com.calrezo.SmartFire.activity

import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import org.apache.http.Header
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TimezoneSettingActivityTest {
    /** searches the list for [name] and taps its row */
    private fun pick(name: String): TimezoneSettingActivity {
        val screen = Robolectric.buildActivity(TimezoneSettingActivity::class.java).setup().get()
        val list = screen.findViewById<ExpandableListView>(R.id.lv_content)
        val groups = (0 until list.expandableListAdapter.groupCount).map { list.expandableListAdapter.getGroup(it) as String }
        assertTrue(groups.size > 10)
        // Comparing with a sorted copy shows that the group headers come in alphabetical order.
        assertEquals("grouped by first letter", groups.sorted(), groups)
        // The lower-case query shows that the search ignores case, while the row still shows the
        // name as it is stored.
        screen.findViewById<EditText>(R.id.edit_device_search).setText(name.lowercase())
        // Two visible children means one group header and one matching city, so child 1 is the
        // city row.
        Cloud.idleUntil { list.childCount == 2 }
        val row = list.getChildAt(1) as TextView
        assertEquals("$name GMT+09:00", row.text.toString())
        row.performClick()
        Cloud.idleUntil { screen.isFinishing }
        return screen
    }

    private fun setInCloud(timezone: String) {
        // The reply comes on a later turn of the looper. The flag lets idleUntil wait for it, and
        // since onError leaves the flag false, only a success ends the wait.
        var done = false
        HttpManage.httpManage.modifyUserTimezone(MyApplication.myApplication, timezone, object : HttpManage.ResultCallback<String>() {
            override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {}
            override fun onSuccess(code: Int, response: String?) { done = true }
        })
        Cloud.idleUntil { done }
    }

    @Test
    fun aPickedZoneIsSentAndKept() {
        Cloud.signIn()
        val app = MyApplication.myApplication
        pick("Tokyo")
        assertEquals("+09:00", app.timezone)
        // Blanked so that the wait below ends only when onGetUserInfo writes the cloud's value
        // back.
        app.timezone = ""
        HttpManage.httpManage.onGetUserInfo(null)
        Cloud.idleUntil { app.timezone != "" }
        assertEquals("the cloud keeps it", "+09:00", app.timezone)
        setInCloud("+08:00")
    }

    @Test
    fun aRefusedZoneSaysSoAndKeepsTheOldOne() {
        Cloud.signIn()
        val app = MyApplication.myApplication
        val host = HttpManage.host
        HttpManage.host = "$host/refused"   // the stand-in answers 404 there
        // finally restores the host even if pick throws, so later requests go to the usual
        // address.
        try {
            pick("Tokyo")
        } finally {
            HttpManage.host = host
        }
        assertEquals(MyApplication.myApplication.getString(R.string.tips_set_timezone_fail), ShadowToast.getTextOfLatestToast())
        assertEquals("+08:00", app.timezone)
    }
}
