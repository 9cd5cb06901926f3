/*
 * Robolectric tests of member management, opened from the Me tab through the MeTab helpers. row
 * waits until a TextView showing the name appears in the member list, then returns its row. quotas
 * reads push quotas back from the cloud through HttpManage, so each change is checked on the
 * server and not only on screen. confirm fills the three quota fields and taps the confirm button.
 * The tests cover the creator's list and what its rows open, a manager's reduced list, and giving
 * quotas to a member and taking them back, including a refused take-back.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MeTab
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemberManageActivityTest {
    private val app get() = MyApplication.myApplication

    /** the row of the member list that shows [name] */
    private fun row(members: Activity, name: String): View {
        val list = members.findViewById<RecyclerView>(R.id.familiar_recycler)
        // The list fills asynchronously, so the search repeats until the name is shown.
        Cloud.idleUntil { MeTab.find(list) { it is TextView && it.text == name } != null }
        var view = MeTab.find(list) { it is TextView && it.text == name }!!
        // Climbs from the text view to the direct child of the RecyclerView, which is the row that
        // takes the click.
        while (view.parent !== list) view = view.parent as View
        return view
    }

    /** the push quotas of the creator and of the member [id], as the stand-in holds them (phone, sms, mail) */
    private fun quotas(id: Int): List<Int> {
        // Asks for page 0 with 18 entries and an empty filter; each member looked up must be on
        // that page or single throws.
        val list = Cloud.answer { HttpManage.httpManage.getMemberList(app, 0, 18, JSONObject(), it) }
                .getJSONObject("data").getJSONArray("list")
        // The result holds the creator's (id 1) phone, SMS and mail quotas, then the same three
        // for the member; e.g. index 3 is the member's phone quota.
        return listOf(1, id).flatMap { member ->
            val json = (0 until list.length()).map { list.getJSONObject(it) }.single { it.getInt("id") == member }
            listOf("pushPhoneNumber", "pushSmsNumber", "pushMailboxNumber").map { json.getInt(it) }
        }
    }

    /** fills the three quota fields of [screen] and taps its confirm */
    private fun confirm(screen: Activity, phone: String, sms: String, mail: String) {
        listOf(R.id.edit_phone_push_times to phone, R.id.edit_sms_push_times to sms, R.id.edit_emailbox_push_times to mail)
                .forEach { (id, text) -> screen.findViewById<EditText>(id).setText(text) }
        // Sleeping half a second before each tap spaces two confirms on the same screen at least
        // 500 ms apart.
        Thread.sleep(500)
        screen.findViewById<View>(R.id.title_tv_Right).performClick()
    }

    @Test
    fun theCreatorListsMembersAndOpensThem() {
        val members = MeTab.tap(MeTab.open(), R.id.txt_member_mana, MemberManageActivity::class.java)
        for ((name, role) in listOf("Demo" to R.string.member_role_creator, "Manager" to R.string.member_role_manager,
                "Inspector" to R.string.member_role_inspection, "User" to R.string.member_role_user)) {
            assertEquals(app.getString(role), row(members, name).findViewById<TextView>(R.id.txt_member_role).text)
        }
        // The creator's own row opens the user centre; another member's row opens
        // ManaMemberActivity with that member as JSON.
        row(members, "Demo").performClick()
        assertEquals(UserCenterActivity::class.java.name, shadowOf(members).nextStartedActivity.component!!.className)
        row(members, "Manager").performClick()
        val next = shadowOf(members).nextStartedActivity
        assertEquals(ManaMemberActivity::class.java.name, next.component!!.className)
        assertEquals(2, JSONObject(next.getStringExtra("member_json")!!).getInt("id"))

        members.findViewById<View>(R.id.title_bar_more).performClick()
        // The more button starts a web view given add_member as its WEBVIEW_URL extra.
        assertEquals("add_member", shadowOf(members).nextStartedActivity.getStringExtra("WEBVIEW_URL"))
    }

    @Test
    fun aManagerListsOnlyTheMembersUnderHimAndOpensNone() {
        // Opened with the account whose own row shows as Manager.
        val members = MeTab.tap(MeTab.open("13800000002"), R.id.txt_member_mana, MemberManageActivity::class.java)
        row(members, "Manager").performClick()
        // The creator is not in a manager's list, and tapping the manager's own row starts
        // nothing.
        assertNull(MeTab.find(members.findViewById(R.id.familiar_recycler)) { it is TextView && it.text == "Demo" })
        assertNull(shadowOf(members).nextStartedActivity)
        assertEquals(View.VISIBLE, members.findViewById<View>(R.id.title_bar_more).visibility)
    }

    @Test
    fun theCreatorGivesPushQuotasToAMemberAndTakesThemBack() {
        val members = MeTab.tap(MeTab.open(), R.id.txt_member_mana, MemberManageActivity::class.java)
        row(members, "Member").performClick()
        val member = Robolectric.buildActivity(ManaMemberActivity::class.java, shadowOf(members).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.member_role_member), member.findViewById<TextView>(R.id.txt_member_role).text)
        // Six numbers for the creator and member 3, so the quotas after each step can be worked
        // out from them.
        val before = quotas(3)

        val give = MeTab.tap(member, R.id.txt_distribution_push_times, DistributionPushTimesActivity::class.java)
        // With SMS left empty, only phone and mail move: if the creator had 10 phone pushes and
        // the member 0, they end with 8 and 2.
        confirm(give, "2", "", "3")
        Cloud.idleUntil { give.isFinishing }
        assertEquals(app.getString(R.string.tips_distribution_push_times_succeed), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(before[0] - 2, before[1], before[2] - 3, before[3] + 2, before[4], before[5] + 3), quotas(3))

        val takeBack = MeTab.tap(member, R.id.txt_recovery_push_times, RecoveryPushTimesActivity::class.java)
        // Asks back one more SMS push than the member holds; the cloud refuses with the shortage
        // message and the screen stays open.
        confirm(takeBack, "", (before[4] + 1).toString(), "")
        Cloud.idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.ERR_Shortage_of_Sms_Push) }
        assertFalse(takeBack.isFinishing)
        // Retried on the same screen with the amounts given above, which must bring all six
        // numbers back to their starting values.
        confirm(takeBack, "2", "", "3")
        Cloud.idleUntil { takeBack.isFinishing }
        assertEquals(app.getString(R.string.tips_recovery_push_times_succeed), ShadowToast.getTextOfLatestToast())
        assertEquals(before, quotas(3))

        val empty = MeTab.tap(member, R.id.txt_distribution_push_times, DistributionPushTimesActivity::class.java)
        // With all three fields empty the screen finishes at once, without waiting for any reply.
        confirm(empty, "", "", "")
        assertTrue(empty.isFinishing)
    }
}
