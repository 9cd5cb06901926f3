/*
 * Drives the security audit screen, opened from the Me tab, against the test cloud. A rename and
 * then ten sign-ins are recorded first, so the log holds more than one page. The test checks that
 * the first page holds ten rows and checks the newest row's fields. It then checks that a page
 * which failed is asked for again on a later scroll, until the older rename record shows up.
 */
package com.calrezo.SmartFire.activity

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MeTab
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SecurityAuditActivityTest {

    @Test
    fun theOperationLogComesInPagesOfTen() {
        val main = MeTab.open()
        Cloud.answer { HttpManage.httpManage.modifyUserName(MyApplication.myApplication, "Demo", it) }
        // Ten sign-ins push the rename out of the first page of ten, so its row can only appear
        // after a second page loads.
        repeat(10) { Cloud.answer { HttpManage.httpManage.doLogin(main, Cloud.PHONE, Cloud.PASSWORD, it) } }
        val screen = MeTab.tap(main, R.id.txt_security_audit, SecurityAuditActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        Cloud.idleUntil { list.adapter!!.itemCount == 10 && list.childCount > 0 }
        val newest = list.getChildAt(0)
        assertEquals(listOf("127.0.0.1", "Sign in"), listOf(R.id.txt_ip_address, R.id.txt_operation_content)
                .map { newest.findViewById<TextView>(it).text.toString() })
        // Only the length is checked, because the time changes from run to run; 19 characters fits
        // a yyyy-MM-dd HH:mm:ss time.
        assertEquals(19, newest.findViewById<TextView>(R.id.txt_create_time).text.length)

        // a page that fails, by transport or at the cloud, is asked for again on the next scroll
        val answers = mutableListOf(502 to "Bad gateway", 200 to "{\"code\":500,\"msg\":\"busy\"}")
        // Each request in this block takes the next answer from the list, so the first scroll
        // meets a 502 and the second a cloud code of 500. A new toast is the sign that each
        // failure was handled.
        Cloud.withServer({ answers.removeAt(0) }) {
            for (dy in listOf(5000, -100)) {
                val toasts = ShadowToast.shownToastCount()
                list.smoothScrollBy(0, dy)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                Cloud.idleUntil { ShadowToast.shownToastCount() > toasts }
            }
        }
        // Both failing answers are used up by now, so this scroll reaches the normal server and
        // must add rows after the first ten.
        list.smoothScrollBy(0, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Cloud.idleUntil { list.adapter!!.itemCount > 10 }
        list.scrollToPosition(10)
        Cloud.idleUntil { MeTab.find(list) { it is TextView && it.text == "Rename user to Demo" } != null }
    }
}
