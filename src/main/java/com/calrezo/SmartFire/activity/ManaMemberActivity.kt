/*
 * Shows one member's name, role and avatar, read from a JSON string passed in the launching
 * intent, and links to two push-count screens. onCreate parses the member_json extra into a
 * Member; if that gives null, it shows an error toast and finishes before any view is filled. The
 * avatar starts as a default icon and is replaced only when the member's customersUserAttribute
 * JSON has a user_icon entry. Both push-count text views send taps, after a fast-click check, to
 * their screens with this activity's own intent extras, so those screens receive the same
 * member_json.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.model.Member
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil

import org.json.JSONObject

class ManaMemberActivity : BaseActivity(), View.OnClickListener {
    //缓存成员
    private var member: Member? = null
    /**
     * Views are looked up on first use, which comes only after setContentLayout in onCreate has
     * set the layout.
     */
    private val imgMember: ImageView by lazy {
        findViewById<ImageView>(R.id.img_member)
    }
    private val txtMemberName: TextView by lazy {
        findViewById<TextView>(R.id.txt_member_name)
    }
    private val txtMemberRole: TextView by lazy {
        findViewById<TextView>(R.id.txt_member_role)
    }
    private val txtDistributionPushTimes: TextView by lazy {
        findViewById<TextView>(R.id.txt_distribution_push_times)
    }
    private val txtRecoveryPushTimes: TextView by lazy {
        findViewById<TextView>(R.id.txt_recovery_push_times)
    }

    /**
     * 生命周期函数
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.mana_member_activity)
        showHeadView(true)
        setTitle(getString(R.string.txt_member_mana))
        txtDistributionPushTimes.setOnClickListener(this)
        txtRecoveryPushTimes.setOnClickListener(this)

        /**
         * 取member的数据
         */
        member = UsefullUtils.getModelFromJSONStr(intent.getStringExtra("member_json"), Member::class.java)
        // Finishing and returning here keeps the member!! dereferences below from running on null.
        if (member == null) {
            ToastUtil.shortInfoTips(getString(R.string.ERR_State_error))
            finish()
            return
        }

        txtMemberName.text = member!!.name
        // Any role value not listed falls back to the plain member label, the same as MEMBER.
        when (member!!.role) {
            Constant.MemberRole.CREATOR -> txtMemberRole.setText(R.string.member_role_creator)
            Constant.MemberRole.MANAGER -> txtMemberRole.setText(R.string.member_role_manager)
            Constant.MemberRole.MEMBER -> txtMemberRole.setText(R.string.member_role_member)
            Constant.MemberRole.INSPECTION -> txtMemberRole.setText(R.string.member_role_inspection)
            Constant.MemberRole.USER -> txtMemberRole.setText(R.string.member_role_user)
            Constant.MemberRole.OPERATOR -> txtMemberRole.setText(R.string.member_role_operator)
            else -> txtMemberRole.setText(R.string.member_role_member)
        }
        imgMember.setImageResource(R.drawable.icon_customer)
        // A malformed attribute string makes JSONObject throw; the exception is only logged and
        // the default icon stays.
        try {
            if (!TextUtils.isEmpty(member!!.customersUserAttribute)) {
                val userAttributeJson = JSONObject(member!!.customersUserAttribute)
                if (userAttributeJson.has("user_icon")) {
                    UsefullUtils.loadImage(MyApplication.myApplication, imgMember, userAttributeJson.getString("user_icon"), R.drawable.icon_customer, true, true)
                }
            }
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 生命周期函数
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * 生命周期函数
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 函数讲解：重写设置状态栏的颜色
     */
    override fun setStatusBar() {
        // The third argument is the status bar alpha given to StatusBarUtil.
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    /**
     * 处理的点击函数
     */
    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        // A tap that judgeClick rejects for this view id is logged as too fast and dropped.
        if (!UsefullUtils.judgeClick(view.id)) {
            MyApplication.logger.d("点击过快！")
            return
        }
        when (view.id) {
            R.id.txt_distribution_push_times //配网推送次数
            -> openActivity(DistributionPushTimesActivity::class.java, intent.extras)

            R.id.txt_recovery_push_times //找回推送次数
            -> openActivity(RecoveryPushTimesActivity::class.java, intent.extras)
        }
    }
}
