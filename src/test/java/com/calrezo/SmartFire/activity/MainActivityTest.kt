/*
 * Robolectric tests of the main screen's bottom tabs. tab clicks a tab button, idles the main
 * looper so the fragment transaction commits, then returns the one fragment of the asked type.
 * page reads the URL last loaded into that fragment's MyWebView. The first test checks the page
 * each web tab loads under the Europe server, the add button, and how Back first goes back inside
 * the page and only then moves the task to the background. The second test checks that a recreated
 * screen restores its fragments without adding duplicates.
 */
package com.calrezo.SmartFire.activity

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.fragment.HomeFragment
import com.calrezo.SmartFire.fragment.MapFragment
import com.calrezo.SmartFire.fragment.MeFragment
import com.calrezo.SmartFire.fragment.RecordFragment
import com.calrezo.SmartFire.widget.web.MyWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var main: MainActivity

    private fun tab(id: Int, type: Class<out Fragment>): Fragment {
        main.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single throws when there are no fragments of this type or more than one, so a duplicated
        // tab fails right here.
        return main.supportFragmentManager.fragments.single { type.isInstance(it) }
    }

    private fun page(fragment: Fragment) = shadowOf(fragment.requireView().findViewById<MyWebView>(R.id.web_main_map)).lastLoadedUrl

    @Test
    fun fourTabsTheAddButtonAndBack() {
        Cloud.signIn()
        // The Europe server is chosen before the screen is built; the map page expected under it
        // is index-ep.html.
        MyApplication.myApplication.setServer(Constant.Server.SERVER_EUROPE)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pages = MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/"

        // At start only the home fragment exists; the other tabs are added when first clicked.
        val home = main.supportFragmentManager.fragments.single() as HomeFragment
        assertEquals(pages + "devicelist.html", page(home))
        assertEquals(pages + "index-ep.html", page(tab(R.id.rbt_map, MapFragment::class.java)))
        assertEquals(pages + "allAlarmList.html", page(tab(R.id.rbt_record, RecordFragment::class.java)))
        val me = tab(R.id.rbt_me, MeFragment::class.java)
        assertTrue(me.isVisible)
        // Switching tabs hides the home fragment instead of removing it.
        assertTrue(home.isHidden)

        main.findViewById<View>(R.id.img_add).performClick()
        assertEquals(AddDeviceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Back goes back in the page first, then moves the app to the background
        tab(R.id.rbt_home, HomeFragment::class.java)
        val web = home.requireView().findViewById<MyWebView>(R.id.web_main_map)
        // Two history entries give the page something to go back to.
        shadowOf(web).pushEntryToHistory(pages + "devicelist.html")
        shadowOf(web).pushEntryToHistory(pages + "devicelist.html?device=1")
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first Back is used by the page: one goBack and the task stays in front.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(shadowOf(main).isTaskMovedToBack)
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The second Back finds no page history: goBack is still counted once and the task is
        // moved to the back.
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun aRecreatedMainScreenHoldsEachTabOnce() {
        Cloud.signIn()
        // recreate rebuilds the activity from its saved state; single proves the restored home
        // fragment was not added again.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        assertTrue(main.supportFragmentManager.fragments.single() is HomeFragment)
        assertTrue(tab(R.id.rbt_me, MeFragment::class.java).isVisible)
    }
}
