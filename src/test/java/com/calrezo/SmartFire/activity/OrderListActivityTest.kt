/*
 * Drives the order list screen against the backend reached through HttpManage.host. It signs in,
 * tops the account up to at least twelve orders with Bills, and checks several things. Pages
 * arrive ten at a time, a page that fails mid-call leaves load-more usable, and an empty page ends
 * paging. Tapping the first row then starts OrderDetailsActivity with that order's extras. To make
 * a page hang, the host is pointed at a local ServerSocket that accepts a call but never replies,
 * and it is set back in a finally block each time.
 */
package com.calrezo.SmartFire.activity

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {
    @Test
    fun ordersComeTenAtATimeEvenAfterANetworkErrorAndARowOpensItsDetails() {
        Cloud.signIn()
        // Twelve orders ensure there is at least one page beyond the first ten, so the second page
        // has rows to load.
        while (Bills.count() < 12) Bills.newOrder(3)
        val count = Bills.count()
        val orders = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val frame = orders.findViewById<ViewGroup>(R.id.recycler_order_list)
        // The frame is expected to hold the list as its first child and the footer as its second;
        // the casts fail otherwise.
        val list = frame.getChildAt(0) as RecyclerView
        val footer = frame.getChildAt(1) as TextView
        // Stepping back one pixel first gives the long smooth scroll something to do even when the
        // list already sits at its end. Three seconds of looper time let that scroll finish.
        val scrollToEnd = {
            list.scrollBy(0, -1)
            list.smoothScrollBy(0, 100000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
        Cloud.idleUntil { list.adapter!!.itemCount == 10 }

        val cloud = HttpManage.host
        /** scrolls to the end while HttpManage talks to [server], which takes calls and never answers: gives back the footer's text */
        fun scrollToEndOf(server: ServerSocket): String {
            // Port 0 picks a free port, and the socket is never accepted from, so the request
            // stays pending and the footer still reads loading when it is checked.
            HttpManage.host = "http://127.0.0.1:${server.localPort}"
            try {
                scrollToEnd()
            } finally {
                HttpManage.host = cloud
            }
            return footer.text.toString()
        }
        // a page that fails (the server takes the call and goes away) leaves load-more working
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { assertEquals(orders.getString(R.string.loading), scrollToEndOf(it)) }
        // Once the use block closes the socket, the pending request fails. Within 30 s the footer
        // must return to load more, with the item count still 10.
        Cloud.idleUntil(30000) { footer.text.toString() == orders.getString(R.string.txt_load_more) }
        assertEquals(10, list.adapter!!.itemCount)
        // Keeps scrolling until a page comes back empty. By then every order is loaded, so the
        // count equals the one taken before the screen opened.
        Cloud.idleUntil(60000) { scrollToEnd(); footer.text.toString() == orders.getString(R.string.txt_no_more_data) }
        assertEquals(count, list.adapter!!.itemCount)
        // after the empty page no page is asked for: one would wait on the silent server and show loading
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { assertEquals(orders.getString(R.string.txt_no_more_data), scrollToEndOf(it)) }

        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // Row 0 holds the newest order, as the payId and payment checks against Bills.newestOrder
        // show.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = shadowOf(orders).nextStartedActivity
        val newest = Bills.newestOrder()
        assertEquals(OrderDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(newest.getString("payId"), details.getStringExtra("payId"))
        assertEquals(newest.getString("payment"), JSONObject(details.getStringExtra("payment_json")!!).getString("payment"))
    }
}
