/*
 * Runs the organization test's helpers on the region tree screen. The region tree is expanded, a
 * Floor 3 is added under Building A, renamed to Roof and deleted, each checked in the backend's
 * region list. Building A is then shared, first with an account the backend refuses and then with
 * an email it accepts. A second test checks that a member account sees neither the expand arrow
 * nor the add button.
 */
package com.calrezo.SmartFire.activity

import android.view.View
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MeTab
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.OrganizationManageActivityTest.Companion.expand
import com.calrezo.SmartFire.activity.OrganizationManageActivityTest.Companion.item
import com.calrezo.SmartFire.activity.OrganizationManageActivityTest.Companion.menu
import com.calrezo.SmartFire.activity.OrganizationManageActivityTest.Companion.names
import com.calrezo.SmartFire.activity.OrganizationManageActivityTest.Companion.stored
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RegionManageActivityTest {
    private val app get() = MyApplication.myApplication

    @Test
    fun regionsExpandAreCreatedRenamedDeletedAndShared() {
        val screen = MeTab.tap(MeTab.open(), R.id.txt_region_mana, RegionManageActivity::class.java)
        item(screen, "Building B")
        expand(screen, "Building A")
        Cloud.idleUntil { names(screen, "Building A") == listOf("Floor 1", "Floor 2") }

        menu(screen, "Building A", R.string.add_sub_level)
        MeTab.answerDialog(R.string.ok_button, "Floor 3")
        item(screen, "Floor 3")
        // A child of a top-level region is grade 2, as with organizations.
        assertEquals(2, stored("region", "Floor 3")!!.getInt("grade"))
        expand(screen, "Floor 3")
        menu(screen, "Floor 3", R.string.txt_reset)
        MeTab.answerDialog(R.string.ok_button, "Roof")
        item(screen, "Roof")
        // Renaming replaces the stored name, so the old one is no longer listed.
        assertNull(stored("region", "Floor 3"))
        menu(screen, "Roof", R.string.txt_delete)
        MeTab.answerDialog(R.string.ok_button)
        Cloud.idleUntil { names(screen, "Building A") == listOf("Floor 1", "Floor 2") }
        assertNull(stored("region", "Roof"))

        menu(screen, "Building A", R.string.txt_share)
        MeTab.answerDialog(R.string.ok_button, "13899999999")
        // An account the backend doesn't know is refused with a toast; the address below succeeds.
        Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.ERR_ACCOUNT_NOT_EXIST) }
        menu(screen, "Building A", R.string.txt_share)
        MeTab.answerDialog(R.string.ok_button, "manager@example.com")
        Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.tips_region_device_share_succeed) }
    }

    @Test
    fun aMemberSeesNeitherExpandNorAdd() {
        val screen = MeTab.tap(MeTab.open("13800000003"), R.id.txt_region_mana, RegionManageActivity::class.java)
        // For this account the expand arrow is gone, not just disabled, and so is the title bar's
        // add button.
        assertEquals(View.GONE, item(screen, "Building A").findViewById<View>(R.id.img_grade_more).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.title_bar_more).visibility)
    }
}
