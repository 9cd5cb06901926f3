/*
 * Tests the Me tab in MainActivity: the profile rows, renaming through a dialog, and the screen or
 * web page key that each row opens. It also covers the toast from the unsupported row, the rows
 * hidden for a role-five account, and account cancellation. Each test opens the tab as its own
 * account through MeTab.open. The rename test puts the old name back in the cloud before it goes
 * on to the rows.
 */
package com.calrezo.SmartFire.fragment

import android.view.View
import android.widget.TextView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MeTab
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.activity.AboutActivity
import com.calrezo.SmartFire.activity.AddDeviceActivity
import com.calrezo.SmartFire.activity.LoginActivity
import com.calrezo.SmartFire.activity.MemberManageActivity
import com.calrezo.SmartFire.activity.OrganizationManageActivity
import com.calrezo.SmartFire.activity.PasswordResetActivity
import com.calrezo.SmartFire.activity.RegionManageActivity
import com.calrezo.SmartFire.activity.SecurityAuditActivity
import com.calrezo.SmartFire.activity.SettingActivity
import com.calrezo.SmartFire.activity.UserCenterActivity
import com.calrezo.SmartFire.http.HttpManage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {
    private val app get() = MyApplication.myApplication

    @Test
    fun theMeTabShowsTheProfileRenamesAndOpensEachRow() {
        val main = MeTab.open()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("Demo", "Demo", "1", Cloud.EMAIL, Cloud.PHONE), listOf(R.id.txt_top_nick_name,
                R.id.txt_nick_name, R.id.txt_me_account, R.id.txt_me_email, R.id.txt_me_phone).map { text(it) })

        main.findViewById<View>(R.id.container_me_name).performClick()
        // The spaces around the entered name are trimmed before saving, so both name views and the
        // cloud read Demo Fire.
        MeTab.answerDialog(R.string.ok_button, "  Demo Fire ")
        Cloud.idleUntil { text(R.id.txt_nick_name) == "Demo Fire" }
        assertEquals("Demo Fire", text(R.id.txt_top_nick_name))
        // The name is read back through onGetUserInfo, to show the rename reached the cloud and
        // not only the screen.
        assertEquals("Demo Fire", Cloud.answer { HttpManage.httpManage.onGetUserInfo(it) }.getJSONObject("data").getString("name"))
        // Restores the original name, so the profile check at the top holds on later runs.
        Cloud.answer { HttpManage.httpManage.modifyUserName(app, "Demo", it) }

        val rows = mapOf(R.id.container_img_head to UserCenterActivity::class.java,
                R.id.txt_member_mana to MemberManageActivity::class.java,
                R.id.txt_organization_mana to OrganizationManageActivity::class.java,
                R.id.txt_region_mana to RegionManageActivity::class.java,
                R.id.txt_security_audit to SecurityAuditActivity::class.java,
                R.id.container_me_setting to SettingActivity::class.java,
                R.id.container_me_feedback to AboutActivity::class.java,
                R.id.container_me_reset_password to PasswordResetActivity::class.java)
        // nextStartedActivity removes the intent it returns, so each click is checked against its
        // own intent.
        for ((row, screen) in rows) {
            main.findViewById<View>(row).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        val pages = mapOf(R.id.container_me_inspection to "inspection_management", R.id.img_device_share to "shareList",
                R.id.container_me_manual to "manual", R.id.container_me_common_problem to "commonProblem",
                R.id.container_me_work_order to "work_order", R.id.container_me_region_list to "region_list")
        // All these rows open AddDeviceActivity and differ only by the WEBVIEW_URL page key they
        // pass.
        for ((row, page) in pages) {
            main.findViewById<View>(row).performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(AddDeviceActivity::class.java.name, next.component!!.className)
            assertEquals(page, next.getStringExtra("WEBVIEW_URL"))
        }

        // This row shows the err_wechat_unsupport toast, and this test does not check for a
        // started screen.
        main.findViewById<View>(R.id.container_me_program).performClick()
        assertEquals(app.getString(R.string.err_wechat_unsupport), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aUserOfRoleFiveSeesNeitherMembersNorTheSecurityAudit() {
        val main = MeTab.open("13800000005")
        assertEquals(View.GONE, main.findViewById<View>(R.id.txt_member_mana).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.txt_security_audit).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.txt_organization_mana).visibility)
    }

    @Test
    fun cancellingTheAccountDeletesItInTheCloudAndSignsOut() {
        // A separate account is used, because this test deletes it in the cloud.
        val main = MeTab.open("13800000006")
        main.findViewById<View>(R.id.container_cancellation_account).performClick()
        MeTab.answerDialog(R.string.ok_button)
        // The deletion reply comes asynchronously, and login being started marks the sign-out as
        // done. peek leaves the intent in the queue.
        Cloud.idleUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
        assertEquals(app.getString(R.string.tips_account_cancellation_succeed), ShadowToast.getTextOfLatestToast())
        assertEquals("", app.customerUserId)
        // Signing in to the cancelled account afterwards must be refused with the code the cloud
        // gives for it.
        assertEquals(434634, Cloud.answer { HttpManage.httpManage.doLogin(app, "13800000006", Cloud.PASSWORD, it) }.getInt("code"))
    }
}
