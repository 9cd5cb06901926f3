/*
 * Shows the organization hierarchy as nested lists and lets users create, rename and delete
 * organizations through HttpManage requests. onCreate builds a root MyAdapter, which fetches
 * grade-1 organizations. Tapping a row's arrow expands it, which builds a child MyAdapter on the
 * row's inner list to fetch the next grade, up to grade 6. The row's add icon opens a popup menu,
 * and each menu entry opens a dialog that sends a request. Each request's callback holds weak
 * references to the activity and the target adapter, updates that adapter's organizationList, and
 * calls notifyDataChanged, which also hides the progress HUD that was shown before the request.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView

import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.Organization
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.widget.dialog.MDDialog
import com.calrezo.SmartFire.widget.dialog.MLAlertDialog
import com.calrezo.SmartFire.widget.edittext.ClearEditText
import com.calrezo.SmartFire.widget.popwindow.CommonPopupWindow
import com.jaeger.library.StatusBarUtil
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import java.lang.ref.WeakReference
import java.util.ArrayList

import org.apache.http.Header
import org.json.JSONObject

/**
 * Used as a click listener for the title-bar add button, and as a touch listener both there and on
 * each row's add icon, where the adapter passes this activity in.
 */
class OrganizationManageActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Lazy, so findViewById first runs in onCreate after setContentLayout has set the layout.
     */
    private val swipeMenuRecyclerView: SwipeMenuRecyclerView by lazy { findViewById<SwipeMenuRecyclerView>(R.id.recycler_view) }
    /**
     * Root-level adapter with no parent organization, so it lists grade-1 organizations.
     */
    private lateinit var myAdapter: MyAdapter

    /**
     * At most one menu is kept: showMoreMenu dismisses and clears any open popup before building a
     * new one.
     */
    private var popupWindow: CommonPopupWindow? = null

    private val imgMore: ImageView by lazy { findViewById<ImageView>(R.id.title_bar_more) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_organization_mana)

        showHeadView(true)
        setTitle(getString(R.string.txt_organization_mana))
        imgMore.setImageResource(R.drawable.home_add)
        imgMore.setOnClickListener(this)
        imgMore.setOnTouchListener(this@OrganizationManageActivity)
        // initData attaches the adapter to the recycler view and sends the first page request.
        myAdapter = MyAdapter(this, null, swipeMenuRecyclerView)
        myAdapter.initData()
        // Any role other than MEMBER makes the add button visible; onClick then narrows creation
        // further.
        if (MyApplication.getMyApplication().role != Constant.MemberRole.MEMBER) {
            imgMore.visibility = View.VISIBLE
        }
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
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

    override fun onClick(v: View?) {
        v ?: return
        // judgeClick throttles repeated taps on the same view id; throttled taps are only logged.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.getLogger().d("点击过快")
            return
        }

        when (v.id) {
            R.id.title_bar_more -> {
                // Only CREATOR and MANAGER may create, so another non-MEMBER role sees the button
                // but gets a permission toast.
                if (MyApplication.getMyApplication().role != Constant.MemberRole.CREATOR &&
                        MyApplication.getMyApplication().role != Constant.MemberRole.MANAGER) {
                    ToastUtil.shortInfoTips(getString(R.string.ERR_Insufficient_permissions))
                    return
                }
                // A null parent creates a top-level organization, inserted into the root adapter.
                addOrganization(null, myAdapter)
            }
        }
    }

    /**
     * Press feedback: the view shrinks to 90% on down and returns to full size on up or cancel.
     * Returning false leaves the event unconsumed, so the click listener still fires.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v ?: return false
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.scaleX = 0.9f
                v.scaleY = 0.9f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.scaleX = 1.0f
                v.scaleY = 1.0f
            }

        }
        return false
    }

    /**
     * parent is either null or a JSON object of the form {"id": ...}. adapter is the list that
     * receives the created organization at index 0.
     */
    private fun addOrganization(parent: JSONObject?, adapter: MyAdapter?) {
        val title = MyApplication.getMyApplication().getString(R.string.title_create_organization)
        val hint = MyApplication.getMyApplication().getString(R.string.hint_reset_organization_name)
        showChangeNameDialog(title, hint, "", object : MDDialog.OnMultiClickListener {
            override fun onClick(clickedView: View?, contentView: View?) {
                contentView ?: return

                val editNewName: ClearEditText = contentView.findViewById(R.id.edit0)
                // The text is trimmed, so a name made only of spaces counts as empty and is
                // rejected before any request.
                val newName = editNewName.text.toString().trim()
                if (TextUtils.isEmpty(newName)) {
                    val tips = MyApplication.getMyApplication().getString(R.string.tips_organization_name_should_not_empty)
                    ToastUtil.shortErrTips(tips)
                    return
                }
                // The HUD stays up until the callback dismisses it or a later notifyDataChanged
                // does.
                showHUDProgress()
                HttpManage.getHttpManage().onOrganizationCreate(MyApplication.getMyApplication(),
                        newName,
                        parent,
                        OrganizationCreateCallback(this@OrganizationManageActivity, adapter))
            }

        })
    }

    /**
     * The activity and adapter are held weakly, so a pending request does not keep them alive. If
     * either has been collected, the !! throws and the surrounding catch only logs it.
     */
    private class OrganizationCreateCallback(organizationManageActivity: OrganizationManageActivity,
                                             adapter: MyAdapter?) : HttpManage.ResultCallback<String>() {

        private val organizationManageActivity: WeakReference<OrganizationManageActivity> = WeakReference(organizationManageActivity)
        private val adapter: WeakReference<MyAdapter?> = WeakReference(adapter)


        /**
         * Transport-level failure: httpErrCodeToString turns the error code into a message, with
         * the generic create-failure text passed as the default.
         */
        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
            try {
                var tipsDefault = MyApplication.getMyApplication().getString(R.string.tips_create_organization_fail)
                tipsDefault = UsefullUtils.httpErrCodeToString(error!!.code, tipsDefault)
                MyApplication.getLogger().d("Code:${error.code}$tipsDefault")
                ToastUtil.shortErrTips(tipsDefault)
                organizationManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

        /**
         * A successful HTTP call can still fail at the application level: only a body "code" of
         * 200 counts as success. For example, {"code":200,"data":{...}} inserts the parsed
         * organization. A body without "code" does nothing here.
         */
        override fun onSuccess(code: Int, response: String?) {
            MyApplication.getLogger().d("code:$code\tresponse:$response")
            try {
                val resultObj = JSONObject(response)
                if (resultObj.has("code")) {
                    val statusCode = resultObj.getInt("code")
                    if (statusCode == 200) {
                        val tips = MyApplication.getMyApplication().getString(R.string.tips_organization_create_succeed)
                        ToastUtil.shortSucceedTips(tips)
                        organizationManageActivity.get()!!.dismissHUMProgress()
                        // getString on "data" yields its JSON text, which getModelFromJSONStr
                        // turns into an Organization.
                        val organization = UsefullUtils.getModelFromJSONStr(resultObj.getString("data"), Organization::class.java)
                        // Inserted at index 0 so the new organization appears first.
                        // notifyDataChanged then redraws the list and hides the HUD.
                        adapter.get()!!.organizationList.add(0, organization!!)
                        adapter.get()!!.notifyDataChanged()
                    } else {
                        var tips = MyApplication.getMyApplication().getString(R.string.tips_create_organization_fail)
                        tips = UsefullUtils.httpErrCodeToString(statusCode, tips)
                        ToastUtil.shortErrTips(tips)
                        organizationManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }
    }


    /**
     * Pops up the action menu anchored at v. supperAdapter is the list that holds organization.
     * subAdapter is its child list, which is non-null only while the row is expanded.
     */
    private fun showMoreMenu(v: View,
                             organization: Organization,
                             supperAdapter: MyAdapter,
                             subAdapter: MyAdapter?) {

        popupWindow?.let {
            it.dismiss()
            popupWindow = null
        }
        val conditionData = ArrayList<String>()
        conditionData.add(getString(R.string.add_same_level))
        // Grade 6 is the deepest level, so a grade-6 organization gets three entries (same level,
        // rename, delete) and no sub-level entry.
        if (organization.grade < 6) {
            conditionData.add(getString(R.string.add_sub_level))
        }
        conditionData.add(getString(R.string.txt_reset))
        conditionData.add(getString(R.string.txt_delete))
        val context = this
        // The menu is a small list inflated without a parent and shown inside the popup.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_familiar_recycler, null)
        val recyclerList = view.findViewById<FamiliarRecyclerView>(R.id.recycler_conditions)

        val adapter = OrganizationManageMoreMenuAdapter(this, conditionData, context, R.layout.item_condition, conditionData)
        recyclerList.setOnItemClickListener(object : FamiliarRecyclerView.OnItemClickListener {
            override fun onItemClick(familiarRecyclerView: FamiliarRecyclerView?, view: View?, position: Int) {
                // Guards against an out-of-range position; the log text reports the bounds error.
                if (position < 0 || position >= conditionData.size) {
                    MyApplication.getLogger().e("数组越界 position:$position")
                    return
                }
                MyApplication.getLogger().i(conditionData[position])
                // Entries are matched by their text rather than by index, because the optional
                // sub-level entry shifts the positions of the entries after it.
                when {
                    conditionData[position] == getString(R.string.add_same_level) -> {
                        // a top-level organization has no parent: its sibling is made at the top
                        val parent = organization.parent?.let { JSONObject().put("id", it.id) }
                        addOrganization(parent, supperAdapter)
                    }
                    // The new organization's parent is this organization, and it is inserted into
                    // the child list.
                    conditionData[position] == getString(R.string.add_sub_level) -> {
                        val parent = JSONObject()
                        parent.put("id", organization.id)
                        addOrganization(parent, subAdapter)
                    }
                    conditionData[position] == getString(R.string.txt_reset) -> {
                        showResetOrganizationDialog(organization, supperAdapter)
                    }
                    conditionData[position] == getString(R.string.txt_delete) -> {
                        showDeleteOrganizationDialog(organization, supperAdapter)
                    }
                }
                // The menu closes after any choice.
                popupWindow?.let {
                    it.dismiss()
                    popupWindow = null
                }
            }
        })

        recyclerList.adapter = adapter
        popupWindow = CommonPopupWindow.Builder(context)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()
        // Anchor position in window coordinates, used to keep the popup on screen.
        val location = IntArray(2)
        v.getLocationInWindow(location)
        MyApplication.getLogger().d("x:" + location[0] + "\ty:" + location[1])
        val windowManager = windowManager
        val windowWidth = windowManager.defaultDisplay.width
        val windowHeight = windowManager.defaultDisplay.height
        MyApplication.getLogger().d("windowWidth:$windowWidth\twindowHeight:$windowHeight")

        var offsetX = 0
        var offsetY = 0
        // If the popup would run past the right edge, it is shifted left by its own measured
        // width.
        if (location[0] + view.measuredWidth >= windowWidth) {
            offsetX = -view.measuredWidth
        }
        // If it would run past the bottom, it is moved above the anchor. For example, with window
        // height 1920, anchor y 1800 and popup height 300, 1800 + 300 ≥ 1920, so offsetY =
        // -anchorHeight - 300.
        if (location[1] + view.measuredHeight >= windowHeight) {
            offsetY = -v.height - view.measuredHeight
        }
        popupWindow!!.showAsDropDown(v, offsetX, offsetY) //显示PopWindow
    }


    /**
     * The rename dialog is prefilled with the current name and rejects empty input.
     */
    private fun showResetOrganizationDialog(organization: Organization, adapter: MyAdapter) {
        val title = getString(R.string.title_reset_organization_name)
        val hint = getString(R.string.hint_reset_organization_name)
        showChangeNameDialog(title, hint, organization.name!!, object : MDDialog.OnMultiClickListener {
            override fun onClick(clickedView: View?, contentView: View?) {
                contentView ?: return
                val editNewName: ClearEditText = contentView.findViewById(R.id.edit0)
                val newName = editNewName.text.toString().trim()
                if (TextUtils.isEmpty(newName)) {
                    val tips = getString(R.string.tips_organization_name_should_not_empty)
                    ToastUtil.shortErrTips(tips)
                    return
                }
                // An unchanged name closes nothing and sends no request.
                if (newName == organization.name) {
                    return
                }
                showHUDProgress()
                HttpManage.getHttpManage().onOrganizationReset(MyApplication.getMyApplication(),
                        newName,
                        organization.id.toString(),
                        OrganizationResetCallback(this@OrganizationManageActivity,
                                organization, newName, adapter))
            }

        })
    }

    /**
     * The organization is held strongly, because it is renamed in place on success. The activity
     * and adapter are held weakly.
     */
    private class OrganizationResetCallback(organizationManageActivity: OrganizationManageActivity,
                                            organization: Organization,
                                            newName: String,
                                            adapter: MyAdapter) : HttpManage.ResultCallback<String>() {

        private val organizationManageActivity: WeakReference<OrganizationManageActivity>
                = WeakReference(organizationManageActivity)
        private val organization = organization
        private val newName = newName
        private val adapter: WeakReference<MyAdapter> = WeakReference(adapter)


        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
            try {
                var tipsDefault = MyApplication.getMyApplication().getString(R.string.tips_reset_organization_name_fail)
                tipsDefault = UsefullUtils.httpErrCodeToString(error!!.code, tipsDefault)
                MyApplication.getLogger().d("Code:${error.code}$tipsDefault")
                ToastUtil.shortErrTips(tipsDefault)
                organizationManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            MyApplication.getLogger().d("code:$code\tresponse:$response")
            try {
                val resultObj = JSONObject(response)
                if (resultObj.has("code")) {
                    val statusCode = resultObj.getInt("code")
                    // Success is judged by the body "code", not by the HTTP code.
                    if (statusCode == 200) {
                        val tips = MyApplication.getMyApplication().getString(R.string.tips_organization_reset_succeed)
                        ToastUtil.shortSucceedTips(tips)
                        // The same object sits in the adapter's list, so the redraw shows the new
                        // name. notifyDataChanged also hides the HUD.
                        organization.name = newName
                        adapter.get()!!.notifyDataChanged()
                    } else {
                        var tips = MyApplication.getMyApplication().getString(R.string.tips_reset_organization_name_fail)
                        tips = UsefullUtils.httpErrCodeToString(statusCode, tips)
                        ToastUtil.shortErrTips(tips)
                        organizationManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }
    }


    /**
     * Confirmation dialog whose title is formatted with the organization name. Only the positive
     * button sends the delete request.
     */
    private fun showDeleteOrganizationDialog(organization: Organization, adapter: MyAdapter) {
        val dialogBuilder = MLAlertDialog.Builder(this)
        dialogBuilder.setTitle(String.format(getString(R.string.tips_delete), organization.name))
        dialogBuilder.setMessage(getString(R.string.msg_make_sure_organization_no_users))
        dialogBuilder.setPositiveButton(getString(R.string.ok_button)) { dialog, which ->
            showHUDProgress()
            // The id is sent as a string.
            HttpManage.getHttpManage().onOrganizationDelete(MyApplication.getMyApplication(),
                    organization.id.toString(),
                    OrganizationDeleteCallback(this, organization, adapter))
        }
        dialogBuilder.setNegativeButton(getString(R.string.cancel), DeleteOrganizationDialogClickListener())
        dialogBuilder.create()
        dialogBuilder.show()
    }


    /**
     * Deletion callback that removes the organization from the list that showed it.
     */
    private class OrganizationDeleteCallback(organizationManageActivity: OrganizationManageActivity,
                                             organization: Organization,
                                             adapter: MyAdapter) : HttpManage.ResultCallback<String>() {

        private val organizationManageActivity: WeakReference<OrganizationManageActivity>
                = WeakReference(organizationManageActivity)
        private val organization = organization
        private val adapter: WeakReference<MyAdapter> = WeakReference(adapter)


        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
            try {
                var tipsDefault = MyApplication.getMyApplication().getString(R.string.tips_delete_organization_fail)
                tipsDefault = UsefullUtils.httpErrCodeToString(error!!.code, tipsDefault)
                MyApplication.getLogger().d("Code:${error.code}$tipsDefault")
                ToastUtil.shortErrTips(tipsDefault)
                organizationManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            MyApplication.getLogger().d("code:$code\tresponse:$response")
            try {
                val resultObj = JSONObject(response)
                if (resultObj.has("code")) {
                    val statusCode = resultObj.getInt("code")
                    if (statusCode == 200) {
                        val tips = MyApplication.getMyApplication().getString(R.string.tips_organization_delete_succeed)
                        ToastUtil.shortSucceedTips(tips)
                        // remove matches by equals, so the entry equal to this organization leaves
                        // the list. The redraw then hides the HUD.
                        adapter.get()!!.organizationList.remove(organization)
                        adapter.get()!!.notifyDataChanged()
                    } else {
                        var tips = MyApplication.getMyApplication().getString(R.string.tips_delete_organization_fail)
                        tips = UsefullUtils.httpErrCodeToString(statusCode, tips)
                        ToastUtil.shortErrTips(tips)
                        organizationManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }
    }


    /**
     * One adapter per hierarchy level. The root has no parent organization, and each expanded row
     * builds a new MyAdapter for its children, bound to the row's inner recycler view.
     */
    class MyAdapter(private val organizationManageActivity: OrganizationManageActivity,
                    private val parentOrganization: Organization?,
                    private val swipeMenuRecyclerView: SwipeMenuRecyclerView) : androidx.recyclerview.widget.RecyclerView.Adapter<MyAdapter.ViewHolder>() {

        private var mLoading = false
        private val mInflater: LayoutInflater
        /**
         * Total reported by the server, or -1 before the first response. It decides whether
         * another page must be fetched.
         */
        var count = -1
        val organizationList = ArrayList<Organization>()
        /**
         * Index of the single expanded row in this list, or -1 when none is expanded.
         */
        private var focusSubPosition = -1
        /**
         * One callback per adapter, reused for every page request at this level.
         */
        private val resultCallback = OrganizationListCallback(organizationManageActivity, this)

        init {
            this.mInflater = LayoutInflater.from(organizationManageActivity)
        }


        override fun getItemCount(): Int {
            return organizationList.size
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            //加载布局
            val view = mInflater.inflate(R.layout.item_organization, parent, false)
            return ViewHolder(view)
        }

        /**
         * Holders are recycled, so the sub container is reset to GONE on every bind and only the
         * expanded row reopens it.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            //绘制对应item控件的样式等
            if (position < 0 || position >= organizationList.size) {
                return
            }
            val organization = organizationList[position]
            holder.txtOrganizationName.text = organization.name

            //点击监听
            val organizationClickListener = OrganizationClickListener(organization, this, position)
            holder.imgGradeMore.setOnClickListener(organizationClickListener)
            holder.imgAddOrganization.setOnClickListener(organizationClickListener)
            holder.imgAddOrganization.setOnTouchListener(organizationManageActivity)

            holder.subOrganizationContainer.visibility = View.GONE
            // Members cannot expand or manage, so the arrow is hidden.
            if (MyApplication.getMyApplication().role == Constant.MemberRole.MEMBER) {
                holder.imgGradeMore.visibility = View.GONE
            }

            // The icon depends on grade 1 to 6. Grade 6 also hides the arrow, because no deeper
            // level exists.
            when (organization.grade) {
                1 -> {
                    holder.imgSubOrganization.setImageResource(R.drawable.icon_grade1)
                }
                2 -> {
                    holder.imgSubOrganization.setImageResource(R.drawable.icon_grade2)
                }
                3 -> {
                    holder.imgSubOrganization.setImageResource(R.drawable.icon_grade3)
                }
                4 -> {
                    holder.imgSubOrganization.setImageResource(R.drawable.icon_grade4)
                }
                5 -> {
                    holder.imgSubOrganization.setImageResource(R.drawable.icon_grade5)
                }
                6 -> {
                    holder.imgSubOrganization.setImageResource(R.drawable.icon_grade6)
                    holder.imgGradeMore.visibility = View.GONE
                }
            }
            // A right arrow means collapsed and a down arrow means expanded.
            holder.imgGradeMore.setImageResource(R.drawable.icon_arrow_right)
            if (focusSubPosition == position) {
                holder.subOrganizationContainer.visibility = View.VISIBLE
                holder.imgGradeMore.setImageResource(R.drawable.icon_arrow_down)
                // Each bind of the expanded row builds a new child adapter, so the children are
                // fetched again whenever the row is rebound.
                val subAdapter = MyAdapter(organizationManageActivity, organization, holder.recyclerSubOrganizations)
                subAdapter.initData()
                // This lets the row's add menu insert sub organizations into the child list that
                // is on screen.
                organizationClickListener.subAdapter = subAdapter
                // The add icon is shown for the expanded row to any role but MEMBER.
                if (MyApplication.getMyApplication().role == Constant.MemberRole.MEMBER) {
                    holder.imgAddOrganization.visibility = View.GONE
                } else {
                    holder.imgAddOrganization.visibility = View.VISIBLE
                    holder.imgAddOrganization.setOnTouchListener(organizationManageActivity)
                }
            }

        }

        /**
         * Builds the list filter: {"grade":1} for the root, or {"grade":g+1,"parent":{"id":id}}
         * under a parent. For example, a parent of grade 2 with id 15 gives
         * {"grade":3,"parent":{"id":15}}. The adapter is detached and reattached with a new layout
         * manager, and then the first page is requested.
         */
        fun initData() {

            swipeMenuRecyclerView.adapter = null
            val json = JSONObject()
            if (parentOrganization == null) {
                json.put("grade", 1)
            } else {
                json.put("grade", parentOrganization.grade + 1)
                val parent = JSONObject()
                parent.put("id", parentOrganization.id)
                json.put("parent", parent)
            }
            swipeMenuRecyclerView.layoutManager = LinearLayoutManager(organizationManageActivity)
            swipeMenuRecyclerView.adapter = this

            organizationManageActivity.showHUDProgress()
            // The filter is stored on the callback so that follow-up page requests reuse it.
            resultCallback.custom = json
            // 0 is the start offset and 100 the page size. The callback later passes the current
            // list size as the offset.
            HttpManage.getHttpManage().getOrganizationList(MyApplication.getMyApplication(),
                    0,
                    100,
                    json,
                    resultCallback)
        }

        /**
         * Central refresh: it hides the HUD started by any request and redraws every row.
         */
        fun notifyDataChanged() {
            organizationManageActivity.dismissHUMProgress()
            mLoading = false
            super.notifyDataSetChanged()
        }


        //自定义的ViewHolder，持有每个Item的的所有界面元素
        class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            val txtOrganizationName: TextView
            /**
             * Shown only for the expanded row. It holds the inner list of child organizations.
             */
            val subOrganizationContainer: View
            val imgAddOrganization: View
            /**
             * Inner list that a child MyAdapter attaches itself to.
             */
            val recyclerSubOrganizations: SwipeMenuRecyclerView
            val imgSubOrganization: ImageView
            val imgGradeMore: ImageView

            init {
                txtOrganizationName = itemView.findViewById(R.id.txt_organization_name)
                subOrganizationContainer = itemView.findViewById(R.id.sub_region_container)
                imgAddOrganization = itemView.findViewById(R.id.img_add_region)
                recyclerSubOrganizations = itemView.findViewById(R.id.recycler_view)
                imgSubOrganization = itemView.findViewById(R.id.img_sub_region)
                imgGradeMore = itemView.findViewById(R.id.img_grade_more)
            }

        }

        /**
         * Created per bound row. The position is fixed at bind time and drives expansion toggling.
         */
        class OrganizationClickListener(private val parentOrganization: Organization,
                                        private val supperAdapter: MyAdapter,
                                        private val position: Int) : View.OnClickListener {
            /**
             * Set only while the row is expanded, otherwise null.
             */
            var subAdapter: MyAdapter? = null
            override fun onClick(v: View?) {
                v ?: return
                when (v.id) {
                    // Of these ids, this adapter attaches the listener only to the arrow and the
                    // add icon.
                    R.id.txt_organization_name, R.id.txt_create_time,
                    R.id.img_grade_more, R.id.img_sub_region -> {
                        // Grade-6 organizations have no children, so expansion stops here; the log
                        // says only six levels are allowed.
                        if (parentOrganization.grade == 6) {
                            MyApplication.getLogger().d("最多只允许6级组织")
                            return
                        }
                        // Toggle: tapping the expanded row collapses it, and tapping another row
                        // moves expansion there. For example, with 2 expanded, tapping 2 gives -1,
                        // and tapping 4 gives 4.
                        supperAdapter.focusSubPosition = if (supperAdapter.focusSubPosition == position) -1 else position
                        // A full rebind collapses the old row and expands the new one.
                        supperAdapter.notifyDataSetChanged()
                    }
                    R.id.img_add_region -> {
                        supperAdapter.organizationManageActivity.showMoreMenu(v,
                                parentOrganization,
                                supperAdapter,
                                subAdapter)
                    }
                    else -> {

                    }
                }
            }

        }
    }


    /**
     * Loads a level's organizations page by page until the list reaches the count reported by the
     * server.
     */
    private class OrganizationListCallback(organizationManageActivity: OrganizationManageActivity,
                             adapter: MyAdapter) : HttpManage.ResultCallback<String>() {

        private val organizationManageActivity: WeakReference<OrganizationManageActivity> = WeakReference(organizationManageActivity)
        private val adapter: WeakReference<MyAdapter> = WeakReference(adapter)
        /**
         * Filter from initData, sent again with each further page.
         */
        var custom: JSONObject? = null

        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
            try {
                var tipsDefault = MyApplication.getMyApplication().getString(R.string.tips_get_organization_fail)
                tipsDefault = UsefullUtils.httpErrCodeToString(error!!.code, tipsDefault)
                MyApplication.getLogger().d("Code:${error.code}$tipsDefault")
                ToastUtil.shortErrTips(tipsDefault)
                organizationManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            MyApplication.getLogger().d("code:$code\tresponse:$response")
            try {
                val resultObj = JSONObject(response)
                if (resultObj.has("code")) {
                    val statusCode = resultObj.getInt("code")
                    if (statusCode == 200) {
                        if (resultObj.has("data")) {
                            val data = resultObj.getJSONObject("data")
                            if (data.has("count")) {
                                // The count is refreshed from every page.
                                adapter.get()!!.count = data.getInt("count")
                            }
                            if (data.has("list")) {
                                val organizations = data.getJSONArray("list")
                                for (index in 0 until organizations.length()) {
                                    val organizationStr = organizations.getString(index)
                                    val organization = UsefullUtils.getModelFromJSONStr(organizationStr, Organization::class.java)
                                    // Items that fail to parse are skipped, so they do not add to
                                    // the list size.
                                    if (organization != null) {
                                        adapter.get()!!.organizationList.add(organization)
                                    }
                                }
                            }

                            val listSize = adapter.get()!!.organizationList.size
                            // While fewer items are loaded than count, the next page is requested
                            // at offset = current size, with the same filter and this callback.
                            // For example, with count 250, offsets 100 and then 200 are requested,
                            // and loading stops at 250.
                            if (listSize < adapter.get()!!.count) {
                                HttpManage.getHttpManage().getOrganizationList(MyApplication.getMyApplication(),
                                        adapter.get()!!.organizationList.size,
                                        100,
                                        custom,
                                        this)
                            }
                        }
                    } else {
                        var tips = MyApplication.getMyApplication().getString(R.string.tips_get_organization_fail)
                        tips = UsefullUtils.httpErrCodeToString(statusCode, tips)
                        ToastUtil.shortErrTips(tips)
                        organizationManageActivity.get()!!.dismissHUMProgress()
                    }
                }
                // Runs after every parsed response with a "code", including non-200 ones, so each
                // page appears as soon as it arrives and the HUD is hidden.
                adapter.get()!!.notifyDataChanged()

            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }
    }
}
