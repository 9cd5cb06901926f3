/*
 * Shows a paged list of members and lets some roles add members or open a member's details.
 * onCreate sends the first request for 18 members at offset 0. Each later page is requested when
 * the list is scrolled to the bottom, using the current list size as the offset.
 * MemberListCallback parses each response, appends the members to memberList and records the
 * server's total in count. It then calls initData, which builds the adapter on the first call and
 * only refreshes it after that. The user's role decides whether the add button is shown and
 * whether rows can be clicked.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerViewOnScrollListener
import cn.iwgang.familiarrecyclerview.baservadapter.FamiliarEasyAdapter

import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.Member
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil

import java.lang.ref.WeakReference

import org.apache.http.Header
import org.json.JSONObject

class MemberManageActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {
    /**
     * 成员列表
     */
    private val familiarRecycler: FamiliarRecyclerView by lazy {
        // The view lookup is lazy, so it runs on first access; every access comes after
        // setContentLayout in onCreate, so the view already exists.
        findViewById(R.id.familiar_recycler) as FamiliarRecyclerView
    }

    /**
     * 右边的图标
     */
    private val imgMore: ImageView by lazy {
        findViewById(R.id.title_bar_more) as ImageView
    }

    /**
     * Stays null until the first response reaches initData, which uses that null to know it must
     * build the adapter and attach listeners once.
     */
    private var mAdapter: FamiliarEasyAdapter<Member>?= null
    /**
     * 获取成员列表的回调
     */
    private lateinit var resultCallback: HttpManage.ResultCallback<String>

    /**
     * 成员列表
     */
    val memberList = ArrayList<Member>()

    /**
     * 分页获取help: {count}
     */
    var count = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_member_manage)
        // The callback must exist before the first request below; all pages share this one
        // instance, so every response feeds the same list.
        resultCallback = MemberListCallback(this)
        if(MyApplication.myApplication.role != Constant.MemberRole.USER
                && MyApplication.myApplication.role != Constant.MemberRole.OPERATOR) {
            //普通用户不能添加成员
            imgMore.visibility = View.VISIBLE
            imgMore.setImageResource(R.drawable.home_add)
            imgMore.setOnClickListener(this)
            imgMore.setOnTouchListener(this)
        }
        showHeadView(true)
        val title = getString(R.string.txt_member_mana)
        setTitle(title)

        // The scroll listener captures this same object, so every page is requested with the same
        // filter.
        val json = JSONObject()

        // Only a CREATOR asks for the unfiltered list; every other role limits the results to
        // members under its own customerUserId.
        if(MyApplication.myApplication.role != Constant.MemberRole.CREATOR) {
            json.put("parentIds", MyApplication.myApplication.customerUserId)
        }

        // The arguments are the offset and page size; the first page starts at offset 0.
        HttpManage.getHttpManage().getMemberList(MyApplication.myApplication,0, 18, json, resultCallback)

        familiarRecycler.addOnScrollListener(object : FamiliarRecyclerViewOnScrollListener(familiarRecycler.getLayoutManager()) {

            override fun onScrolledToBottom() {
                //已经加载到最后，没有更多数据
                if(count == memberList.size) {
                    return
                }
                //显示“正在加载”
                showHUDProgress()
                //加载下一页数据
                HttpManage.getHttpManage().getMemberList(MyApplication.myApplication, memberList.size, 18, json, resultCallback)
            }

            override fun onScrolledToTop() {
            }

        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val id = v.id
        // The click is dropped when UsefullUtils.judgeClick rejects this view id.
        if (!UsefullUtils.judgeClick(id)) {
            return
        }
        when(v.id) {
            R.id.title_bar_more -> {    //添加
                val bundle = Bundle()
                // The add screen is AddDeviceActivity, told which page to show through the
                // WEBVIEW_URL extra.
                bundle.putString("WEBVIEW_URL", "add_member")
                openActivity(AddDeviceActivity::class.java,bundle )
            }
        }
    }

    /**
     * Enlarges the button while pressed and restores it on release or cancel. Returning false
     * leaves the event unconsumed, so the normal click still reaches onClick.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v != null && event != null) {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    v.scaleX = 1.1f
                    v.scaleY = 1.1f
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.scaleX = 1.0f
                    v.scaleY = 1.0f
                }
            }
        }
        return false
    }

    /**
     * 更新列表
     */
    private fun initData() {
        // Runs on every handled response, so any loading indicator from a page request is hidden
        // here.
        dismissHUMProgress()
        if (null == mAdapter) {
            // The adapter holds the same memberList instance the callback appends to, so
            // notifyDataSetChanged is enough to show new pages.
            mAdapter = object: FamiliarEasyAdapter<Member>(this@MemberManageActivity, R.layout.item_member, memberList){
                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    try {
                        val imgMember = holder.findView<ImageView>(R.id.img_member)
                        val txtMemberName = holder.findView<TextView>(R.id.txt_member_name)
                        val txtMemberRole = holder.findView<TextView>(R.id.txt_member_role)

                        val member = memberList.get(position)

                        txtMemberName.setText(member.name)
                        // Maps the member's role to a label; any role not listed shows the plain
                        // member label.
                        when(member.role) {
                            Constant.MemberRole.CREATOR -> {
                                txtMemberRole.setText(R.string.member_role_creator)
                            }
                        //管理员
                            Constant.MemberRole.MANAGER -> {
                                txtMemberRole.setText(R.string.member_role_manager)
                            }
                        //成员
                            Constant.MemberRole.MEMBER -> {
                                txtMemberRole.setText(R.string.member_role_member)
                            }
                        //巡检人员
                            Constant.MemberRole.INSPECTION -> {
                                txtMemberRole.setText(R.string.member_role_inspection)
                            }

                        //组态  微客用户
                            Constant.MemberRole.USER -> {
                                txtMemberRole.setText(R.string.member_role_user)
                            }
                        //组态  运营商
                            Constant.MemberRole.OPERATOR -> {
                                txtMemberRole.setText(R.string.member_role_operator)
                            }
                            else -> {
                                //未知添加成员
                                txtMemberRole.setText(R.string.member_role_member)
                            }
                        }

                        // Sets the default icon first so a reused row does not keep the previous
                        // member's picture when this member has no icon.
                        imgMember.setImageResource(R.drawable.icon_customer)

                        // A separate try means a malformed attribute string only skips the icon,
                        // while the name and role already set stay in place.
                        try {
                            if(!TextUtils.isEmpty(member.customersUserAttribute)) {
                                val json = JSONObject(member.customersUserAttribute)
                                if (json.has("user_icon")) {
                                    // Only runs when the attribute JSON has a user_icon key; that
                                    // value is loaded into the row, with the default icon as the
                                    // fallback image.
                                    UsefullUtils.loadImage(MyApplication.myApplication, imgMember, json.getString("user_icon"), R.drawable.icon_customer, true, true)
                                }
                            }
                        } catch (e: Exception) {
                            MyApplication.logger.e(e)
                        }


                    } catch (e: Exception) {
                        MyApplication.logger.e(e)
                    }
                }

            }
            familiarRecycler.setAdapter(mAdapter)

            // Row clicks are registered only for a CREATOR, and only once, when the adapter is
            // first built.
            if (MyApplication.myApplication.role == Constant.MemberRole.CREATOR) {
                familiarRecycler.setOnItemClickListener(object : FamiliarRecyclerView.OnItemClickListener{
                    override fun onItemClick(familiarRecyclerView: FamiliarRecyclerView?, view: View?, position: Int) {
                        if (position <0 || position >= memberList.size ) {
                            MyApplication.logger.e("position err:" + position)
                            return
                        }
                        val member = memberList.get(position)
                        // Compares the logged-in user's id with the member id as text. The user's
                        // own row opens UserCenterActivity; any other member is serialized to JSON
                        // and passed to ManaMemberActivity as member_json.
                        if(MyApplication.myApplication.customerUserId.equals(member.id.toString())) {

                            openActivity(UserCenterActivity::class.java)

                        }
                        else{
                            val memberStr = UsefullUtils.getJSONStr(member)

                            val bundle = Bundle()
                            bundle.putString("member_json", memberStr)
                            openActivity(ManaMemberActivity::class.java,bundle )

                        }

                    }
                })
            }

        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * A nested class without an inner reference keeps the activity only through a WeakReference,
     * so a pending request does not hold the screen in memory.
     */
    private class MemberListCallback(activity: MemberManageActivity) : HttpManage.ResultCallback<String>() {
        //对自己的弱引用
        private val memberManageActivity : WeakReference<MemberManageActivity>

        init {
            memberManageActivity = WeakReference(activity)
        }

        override fun onSuccess(code : Int, response : String? ) {
            MyApplication.logger.d("code:" + code + "\tresponse:" + response)
            try {
                // Parse errors, and a null from get() meeting the !! operator, both land in the
                // catch at the end, which logs the error and shows the failure tip.
                val jsonResult = JSONObject(response)
                if (jsonResult.has("code")) {
                    val resultCode = jsonResult.getInt("code")
                    when (resultCode) {
                        200 -> {
                            //操作成功
                            if (jsonResult.has("data")) {
                                val json = jsonResult.getJSONObject("data")
                                if (json.has("help")) {
                                    val help = json.getJSONObject("help")
                                    if (help.has("count")) {
                                        // The total is taken from data.help.count and is later
                                        // compared with the list size to decide whether another
                                        // page exists.
                                        memberManageActivity.get()!!.count = help.getInt("count")
                                    }
                                }


                                if (json.has("list")) {
                                    val list = json.getJSONArray("list")
                                    // Each entry is converted on its own, and entries that come
                                    // back null are skipped, so a bad entry does not stop the rest
                                    // from being added.
                                    for (i in 0..list.length() - 1) {
                                        val memberStr = list.getString(i)
                                        val member = UsefullUtils.getModelFromJSONStr(memberStr, Member::class.java)
                                        if(member != null) {
                                            memberManageActivity.get()!!.memberList.add(member)
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                            // For any code other than 200, the code is turned into a message, with
                            // the generic member-list failure text as the fallback.
                            val tips = UsefullUtils.httpErrCodeToString(resultCode, MyApplication.myApplication.getString(
                                    R.string.tips_get_members_fail))

                            ToastUtil.shortErrTips(tips)
                            memberManageActivity.get()!!.dismissHUMProgress()
                        }
                    }
                }

                // Reached after a 200, after any other code, and when the code key is missing, so
                // the list and loading indicator are refreshed in every case except an exception.
                memberManageActivity.get()!!.initData()

            } catch (e: Exception) {
                MyApplication.logger.e(e)
                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_get_members_fail))
                memberManageActivity.get()?.dismissHUMProgress()
            }
        }

        /**
         * Handles failures reported by HttpManage itself. It does not call initData, so it only
         * shows the message and hides the indicator; a null error throws at error!! and is only
         * logged.
         */
        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
            try {
                val tips = UsefullUtils.httpErrCodeToString(error!!.getCode(), MyApplication.myApplication.getString(
                        R.string.tips_get_members_fail))
                MyApplication.logger.d("Code:" + error.getCode() + tips)
                ToastUtil.shortErrTips(tips)
                memberManageActivity.get()!!.dismissHUMProgress()

            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }
}
