/*
 * Exercises the organization tree screen opened from the Me tab. It covers listing, expanding,
 * adding sub-level and same-level items, renaming, deleting and role limits, and checks each
 * change both on screen and in the backend's list, read directly through HttpManage. The companion
 * helpers find an item by its shown name, climb to the row that sits directly in a RecyclerView,
 * and reach that row's buttons and inner list by id. RegionManageActivityTest reuses them. The
 * h2000dp qualifier gives a tall window, so more rows are laid out at once.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MeTab
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Organizations; RegionManageActivityTest runs the same tree screen for regions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class OrganizationManageActivityTest {

    companion object {
        private val app get() = MyApplication.myApplication

        /** the item of the tree screen [screen] that shows [name], once it is listed */
        fun item(screen: Activity, name: String): View {
            val root = screen.window.decorView
            // Waits first because the list fills asynchronously. isShown skips a matching name
            // that sits in a collapsed or hidden sub-list.
            Cloud.idleUntil { MeTab.find(root) { it is TextView && it.text == name && it.isShown } != null }
            var view = MeTab.find(root) { it is TextView && it.text == name && it.isShown }!!
            // Climbs parents until the row view whose parent is a RecyclerView; for a nested item
            // that is its own inner list, not the top one.
            while (view.parent !is RecyclerView) view = view.parent as View
            return view
        }

        /** the names listed right under the item [parent] of [screen] (the top level when null) */
        fun names(screen: Activity, parent: String?): List<String> {
            // A null parent reads the screen's top-level list. Otherwise it reads the inner list
            // in the parent's sub_region_container, which holds children only once the parent is
            // expanded.
            val list = if (parent == null) screen.findViewById(R.id.recycler_view)
                    else item(screen, parent).findViewById<View>(R.id.sub_region_container).findViewById<RecyclerView>(R.id.recycler_view)
            // Reads the laid-out child views, not the adapter's data, so only rows currently laid
            // out are named.
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txt_organization_name).text.toString() }
        }

        /** expands the item [name] and waits for its own list */
        fun expand(screen: Activity, name: String) {
            // Half a second of real time passes before each tap, as RechargeSucceedActivityTest
            // also does before a second tap on a screen that takes one only after 500 ms.
            Thread.sleep(500)
            item(screen, name).findViewById<View>(R.id.img_grade_more).performClick()
            Cloud.idleUntil { item(screen, name).findViewById<View>(R.id.sub_region_container).isShown }
        }

        /** opens the more menu of the expanded item [name] and taps its entry [entry] */
        fun menu(screen: Activity, name: String, entry: Int) {
            Thread.sleep(500)
            item(screen, name).findViewById<View>(R.id.img_add_region).performClick()
            // The menu is the latest PopupWindow recorded by Robolectric's shadow application.
            val popup = shadowOf(app).latestPopupWindow.contentView
            Cloud.idleUntil { MeTab.find(popup) { it is TextView && it.text == app.getString(entry) } != null }
            MeTab.find(popup) { it is TextView && it.text == app.getString(entry) }!!.performClick()
        }

        /** the item [name] of the stand-in's [kind] tree */
        fun stored(kind: String, name: String): JSONObject? {
            // Page 0 with size 1000 fetches the whole tree in one call, provided it has fewer than
            // 1000 items.
            val list = Cloud.answer { HttpManage.httpManage.getOrganizationList(app, 0, 1000, null, it) }
            val all = if (kind == "organization") list else Cloud.answer { HttpManage.httpManage.getRegionList(app, 0, 1000, null, it) }
            val items = all.getJSONObject("data").getJSONArray("list")
            // Returns the first item whose name matches exactly, or null when none does; this null
            // is how deletions and renames are checked.
            return (0 until items.length()).map { items.getJSONObject(it) }.firstOrNull { it.getString("name") == name }
        }
    }

    @Test
    fun organizationsListExpandAndAreCreatedRenamedAndDeleted() {
        val screen = MeTab.tap(MeTab.open(), R.id.txt_organization_mana, OrganizationManageActivity::class.java)
        item(screen, "Branch office")
        // takeLast(2) allows for other top-level organizations listed before these two.
        assertEquals(listOf("Head office", "Branch office"), names(screen, null).takeLast(2))
        expand(screen, "Head office")
        Cloud.idleUntil { names(screen, "Head office") == listOf("Sales", "Maintenance") }

        menu(screen, "Head office", R.string.add_sub_level)
        MeTab.answerDialog(R.string.ok_button, "Training")
        item(screen, "Training")
        val headOffice = stored("organization", "Head office")!!.getInt("id")
        // The new sub-level item must be stored with Head office's id as its parent.
        assertEquals(headOffice, stored("organization", "Training")!!.getJSONObject("parent").getInt("id"))
        expand(screen, "Training")
        menu(screen, "Training", R.string.txt_reset)
        MeTab.answerDialog(R.string.ok_button, "Training 2")
        item(screen, "Training 2")
        // Renaming keeps the item under Head office, so its grade stays 2: top-level items are
        // grade 1, as Field office shows below.
        assertEquals(2, stored("organization", "Training 2")!!.getInt("grade"))
        menu(screen, "Training 2", R.string.txt_delete)
        MeTab.answerDialog(R.string.ok_button)
        Cloud.idleUntil { names(screen, "Head office") == listOf("Sales", "Maintenance") }
        assertNull(stored("organization", "Training 2"))

        // Deleting Head office is refused with a toast, and the stored item keeps its id.
        menu(screen, "Head office", R.string.txt_delete)
        MeTab.answerDialog(R.string.ok_button)
        Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.ERR_Organization_delete_fail) }
        assertEquals(headOffice, stored("organization", "Head office")!!.getInt("id"))

        menu(screen, "Head office", R.string.add_same_level)
        MeTab.answerDialog(R.string.ok_button, "Field office")
        item(screen, "Field office")
        assertEquals(1, stored("organization", "Field office")!!.getInt("grade"))
        Thread.sleep(500)
        // The title bar's more button adds a top-level item, stored with parent id 0.
        screen.findViewById<View>(R.id.title_bar_more).performClick()
        MeTab.answerDialog(R.string.ok_button, "Audit office")
        item(screen, "Audit office")
        assertEquals(0, stored("organization", "Audit office")!!.getJSONObject("parent").getInt("id"))
    }

    @Test
    fun anInspectorMayNotCreateAnOrganization() {
        // Signed in with another account, the expand arrow still shows, but the title bar's add
        // button gives a permissions toast and opens no dialog.
        val screen = MeTab.tap(MeTab.open("13800000004"), R.id.txt_organization_mana, OrganizationManageActivity::class.java)
        assertEquals(View.VISIBLE, item(screen, "Head office").findViewById<View>(R.id.img_grade_more).visibility)
        screen.findViewById<View>(R.id.title_bar_more).performClick()
        assertEquals(app.getString(R.string.ERR_Insufficient_permissions), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theSixthGradeIsTheLast() {
        val screen = MeTab.tap(MeTab.open(), R.id.txt_organization_mana, OrganizationManageActivity::class.java)
        var parent = stored("organization", "Team A")!!.getInt("id")
        // Builds Grade 4, 5 and 6 as a chain under Team A through direct calls, each new id
        // becoming the next parent. Team A is grade 3, below Maintenance (2) and Head office (1).
        for (grade in 4..6) {
            val created = Cloud.answer { HttpManage.httpManage.onOrganizationCreate(app, "Grade $grade", JSONObject().put("id", parent), it) }
            parent = created.getJSONObject("data").getInt("id")
        }
        for (name in listOf("Head office", "Maintenance", "Team A", "Grade 4", "Grade 5")) expand(screen, name)
        val last = item(screen, "Grade 6")
        // At grade 6 the expand arrow is gone. Even a tap on it leaves the item's sub-list hidden.
        assertEquals(View.GONE, last.findViewById<View>(R.id.img_grade_more).visibility)
        last.findViewById<View>(R.id.img_grade_more).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.GONE, item(screen, "Grade 6").findViewById<View>(R.id.sub_region_container).visibility)
    }
}
