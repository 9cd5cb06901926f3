/*
 * Manages a tree of regions up to grade six. The activity builds a root MyAdapter with no parent
 * region; the adapter binds itself to the screen's SwipeMenuRecyclerView and asks HttpManage for
 * grade-1 regions. Tapping a row's arrow marks that row as its adapter's one expanded row. The
 * rebind then creates a nested MyAdapter inside that row, which loads the next grade, so each
 * expanded level owns its own adapter and list. The title-bar button and each row's popup menu
 * open dialogs whose requests go through HttpManage, and each callback holds weak references to
 * the activity and the adapter it updates. Each callback edits that adapter's regionList and ends
 * the progress HUD the request started, mostly through notifyDataChanged.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView

import com.calrezo.SmartFire.Constant
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.Region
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

class RegionManageActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Both views are lazy and resolve on first access, which in onCreate comes after
     * setContentLayout has inflated the layout that holds them.
     */
    private val imgMore by lazy { findViewById<ImageView>((R.id.title_bar_more)) }
    private val swipeMenuRecyclerView by lazy { findViewById<SwipeMenuRecyclerView>(R.id.recycler_view) }

    /**
     * The root adapter for grade-1 regions, set in onCreate; the title-bar button adds new
     * top-level regions into this list.
     */
    private lateinit var myAdapter: MyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_organization_mana)
        showHeadView(true)

        val txtRegionManage = this.getString(R.string.txt_region_mana)
        setTitle(txtRegionManage)
        imgMore.setImageResource(R.drawable.home_add)
        imgMore.setOnClickListener(this)
        imgMore.setOnTouchListener(this)


        // A null parent region makes this the root level, so initData requests regions with grade
        // 1.
        myAdapter = MyAdapter(this, null, swipeMenuRecyclerView)
        myAdapter.initData()

        //如果是用户，无权操作。
        if (Constant.MemberRole.MEMBER != MyApplication.myApplication.role) {
            // Only non-members have the add button made visible here; for members its visibility
            // is left as the layout defines it.
            imgMore.visibility = View.VISIBLE
        }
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
        if (null == v)
            return

        // When judgeClick returns false, the click is dropped and only logged.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.logger.d("点击过快")
            return
        }

        when (v.id) {
            R.id.title_bar_more -> {
                /**管理员或系统维护者可以增加区域*/
                if ((Constant.MemberRole.CREATOR != MyApplication.myApplication.role) && (Constant.MemberRole.MANAGER != MyApplication.myApplication.role)) {
                    // Only CREATOR and MANAGER may add a top-level region; any other role gets a
                    // permission toast, and the null parent passed below creates the region at
                    // grade 1.
                    val txtNoInsufficientPermissions = this.getString(R.string.ERR_Insufficient_permissions)
                    ToastUtil.shortInfoTips(txtNoInsufficientPermissions)
                } else
                    addRegion(null, myAdapter)
            }
        }
    }

    /**
     * Gives pressed feedback by shrinking the view to 90% on touch down and restoring it on up or
     * cancel.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (null == v || null == event) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.scaleX = 0.9f
                v.scaleY = 0.9f
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                v.scaleX = 1f
                v.scaleY = 1f
            }
        }
        // Returning false leaves the event unconsumed, so the click listener on the same view
        // still fires.
        return false
    }

    /**
     * parent is either null or a JSON object holding only the parent region's id, and the created
     * region is inserted into adapter. For example, {"id": 7} asks the server to create a child of
     * region 7.
     */
    private fun addRegion(parent: JSONObject?, adapter: MyAdapter?) {
        val title = MyApplication.myApplication.getString(R.string.title_create_region)
        val hint = MyApplication.myApplication.getString(R.string.hint_reset_region_name)

        showChangeNameDialog(title, hint, "", object : MDDialog.OnMultiClickListener {
            override fun onClick(clickedView: View?, contentView: View?) {
                if (null == contentView)
                    return

                // The dialog content view holds a ClearEditText with id edit0; the name is
                // trimmed, so input of only spaces counts as empty and sends no request.
                val edtName = contentView.findViewById<ClearEditText>(R.id.edit0)
                val name = edtName.text.toString()
                val trimName = name.trim()
                if (TextUtils.isEmpty(trimName)) {
                    val tipsNoEmpty = MyApplication.myApplication.getString(R.string.tips_region_name_should_not_empty)
                    ToastUtil.shortErrTips(tipsNoEmpty)
                } else {
                    // The HUD shown here is dismissed by RegionCreateCallback on success, error or
                    // non-200 code.
                    showHUDProgress()
                    HttpManage.httpManage.onRegionCreate(MyApplication.myApplication, trimName, parent, RegionCreateCallback(this@RegionManageActivity, adapter))
                }
            }
        })
    }

    /**
     * Holds at most one open menu; showMoreMenu dismisses the previous one before building a new
     * one, and an item click dismisses it after acting.
     */
    private var popupWindow: CommonPopupWindow? = null
    /**
     * Builds the per-row action menu. supperAdapter is the list that contains region. subAdapter
     * is the nested list of its children, which is non-null only when the row was expanded when
     * last bound.
     */
    private fun showMoreMenu(v: View, region: Region, supperAdapter: MyAdapter, subAdapter: MyAdapter?) {
        if (null != popupWindow) {
            popupWindow!!.dismiss()
            popupWindow = null
        }

        val textList = ArrayList<String>()
        textList.add(getString(R.string.add_same_level))
        // Regions at grade 6 get no "add sub level" item, which keeps the tree at most six grades
        // deep.
        if (region.grade < 6)
            textList.add(getString(R.string.add_sub_level))

        // Sharing is offered only to the CREATOR role, so the menu has four items for a creator at
        // grade 5 and three for a manager at grade 6.
        if (Constant.MemberRole.CREATOR == MyApplication.myApplication.role) {
            textList.add(getString(R.string.txt_share))
        }
        textList.add(getString(R.string.txt_reset))
        textList.add(getString(R.string.txt_delete))

        val context = this
        // 实例化布局
        val view = LayoutInflater.from(context).inflate(R.layout.layout_familiar_recycler, null)
        // The list items themselves come from RegionManageMoreMenuAdapter below, with textList as
        // their labels.
        val recyclerView = view.findViewById<FamiliarRecyclerView>(R.id.recycler_conditions)
        val adapter = RegionManageMoreMenuAdapter(this, textList, context, R.layout.item_condition, textList)
        recyclerView.setOnItemClickListener(object : FamiliarRecyclerView.OnItemClickListener {
            override fun onItemClick(familiarRecyclerView: FamiliarRecyclerView?, view: View?, position: Int) {
                // Position is checked against textList because the action is chosen by the label
                // at that position.
                if (position < 0 || position >= textList.size) {
                    MyApplication.logger.e("数组越界 position:$position")
                    return
                }
                MyApplication.logger.i("${textList[position]}")

                // Actions are matched by comparing the clicked label with the same string
                // resources used to build the list, so these labels must stay distinct from one
                // another.
                when (textList[position]) {
                    getString(R.string.add_same_level) -> {
                        // a top-level region has no parent: its sibling is made at the top
                        val json = region.parent?.let { JSONObject().put("id", it.id) }
                        addRegion(json, supperAdapter)
                    }
                    // A sub-region's parent is the clicked region itself, and the result goes into
                    // the nested child list.
                    getString(R.string.add_sub_level) -> {
                        val json = JSONObject()
                        json.put("id", region.id)
                        addRegion(json, subAdapter)
                    }
                    // Share, rename and delete each open their own dialog and send their own
                    // request; rename and delete update supperAdapter, the list holding region.
                    getString(R.string.txt_share) -> showShareRegionDialog(region)
                    getString(R.string.txt_reset) -> showResetRegionDialog(region, supperAdapter)
                    getString(R.string.txt_delete) -> showDeleteRegionDialog(region, supperAdapter)
                }
                if (null != popupWindow) {
                    popupWindow!!.dismiss()
                    popupWindow = null
                }
            }
        })
        recyclerView.adapter = adapter

        // 创建PopupWindow
        val builder = CommonPopupWindow.Builder(context)
        // The popup wraps its content in both directions; its offsets below are computed from the
        // content view's measured size.
        popupWindow = builder.setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create()

        // x and y stay 0 unless the menu would cross the window edge, and then showAsDropDown
        // places the menu directly under the anchor's left edge.
        var x = 0
        var y = 0

        val location = IntArray(2)
        // location receives the anchor's top-left corner in window coordinates, x in index 0 and y
        // in index 1.
        v.getLocationInWindow(location) //获取在当前窗口内的绝对坐标
        MyApplication.logger.d("x:" + location[0] + "\ty:" + location[1])

        val windowWidth = windowManager.defaultDisplay.width
        val windowHeight = windowManager.defaultDisplay.height

        MyApplication.logger.d("windowWidth:$windowWidth\twindowHeight:$windowHeight")

        // Flip left when the menu would pass the right edge. Example: anchor at x 1000, menu 200
        // wide, window 1080 wide; 1000 + 200 >= 1080, so x becomes -200.
        if (location[0] + view.measuredWidth >= windowWidth)
            x = -view.measuredWidth

        // Flip above when the menu would pass the bottom. Example: anchor at y 1800, 100 high,
        // menu 300 high, window 1920; 2100 >= 1920, so y becomes -400 and the menu ends at the
        // anchor's top edge.
        if (location[1] + view.measuredHeight >= windowHeight)
            y = -v.height - view.measuredHeight

        // 显示于下面
        popupWindow!!.showAsDropDown(v, x, y)
    }

    /**
     * 分享区域
     */
    private fun showShareRegionDialog(region: Region) {
        // The dialog takes a user account rather than a name, and the share is sent with the
        // region id as a string.
        val title = getString(R.string.txt_region_device_share)
        val hint = getString(R.string.hint_region_device_share)
        showChangeNameDialog(title, hint, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, object : MDDialog.OnMultiClickListener {
            override fun onClick(clickedView: View?, contentView: View?) {
                if (null == contentView)
                    return

                val edtName = contentView.findViewById<ClearEditText>(R.id.edit0)
                val name = edtName.text.toString()
                val trimName = name.trim()
                if (TextUtils.isEmpty(trimName)) {
                    val tipsNoEmpty = MyApplication.myApplication.getString(R.string.tips_region_device_share_account_empty)
                    ToastUtil.shortErrTips(tipsNoEmpty)
                } else {
                    showHUDProgress()
                    // RegionShareCallback changes no list; it only reports the result and
                    // dismisses the HUD.
                    HttpManage.httpManage.regionShare(this@RegionManageActivity, region.id.toString(), trimName, RegionShareCallback(this@RegionManageActivity))
                }
            }
        })
    }

    /**
     * 重命名区域
     */
    private fun showResetRegionDialog(region: Region, adapter: MyAdapter) {
        // The dialog is prefilled with the current name, so region.name must not be null when this
        // is called.
        val title = getString(R.string.title_reset_region_name)
        val hint = getString(R.string.hint_reset_region_name)
        showChangeNameDialog(title, hint, region.name!!, object : MDDialog.OnMultiClickListener {
            override fun onClick(clickedView: View?, contentView: View?) {
                if (null == contentView)
                    return

                val edtName = contentView.findViewById<ClearEditText>(R.id.edit0)
                val name = edtName.text.toString()
                val trimName = name.trim()
                if (TextUtils.isEmpty(trimName)) {
                    val tipsNoEmpty = getString(R.string.tips_region_name_should_not_empty)
                    ToastUtil.shortErrTips(tipsNoEmpty)
                } else {
                    // A trimmed name equal to the current one returns without a request and
                    // without showing the HUD.
                    if (trimName == region.name)
                        return
                    showHUDProgress()
                    // The callback keeps region itself and writes trimName into it on success, so
                    // the row shows the new name once the adapter rebinds.
                    HttpManage.httpManage.onRegionReset(MyApplication.myApplication, trimName, region.id.toString(), RegionResetCallback(this@RegionManageActivity, adapter, region, trimName))
                }
            }
        })
    }

    /**
     * 删除区域
     */
    private fun showDeleteRegionDialog(region: Region, adapter: MyAdapter) {
        // The title formats tips_delete with the region name; the request is sent only after the
        // positive button is pressed.
        val builder = MLAlertDialog.Builder(this)
        val msgTitlec = getString(R.string.tips_delete)
        val msgTitle = String.format(msgTitlec, region.name)
        builder.setTitle(msgTitle)
        builder.setMessage(getString(R.string.msg_make_sure_region_no_device))
        builder.setPositiveButton(getString(R.string.ok_button)) { di, which ->
            showHUDProgress()
            HttpManage.httpManage.onRegionDelete(this@RegionManageActivity, region.id.toString(), RegionDeleteCallback(this@RegionManageActivity, adapter, region))
        }
        // The negative button gets a DeleteRegionDialogClickListener instead of a lambda, and
        // pressing it sends no request.
        builder.setNegativeButton(MyApplication.myApplication.getString(R.string.cancel), DeleteRegionDialogClickListener())
        // create is called on the builder before show.
        builder.create()
        builder.show()
    }

    /**
     * One level of the region tree. parentRegion null means the root list of grade-1 regions;
     * otherwise it lists the children of parentRegion at the next grade. Each adapter binds itself
     * to the RecyclerView it is given, in initData.
     */
    class MyAdapter(regionManageActivity: RegionManageActivity, parentRegion: Region?, swipeMenuRecyclerView: SwipeMenuRecyclerView) : RecyclerView.Adapter<MyAdapter.ViewHolder>() {
        private var parentRegion: Region? = null
        private var regionManageActivity: RegionManageActivity
        private var swipeMenuRecyclerView: SwipeMenuRecyclerView

        /**
         * Filled page by page by GetRegionListCallback and edited by the create and delete
         * callbacks; the row views read directly from it.
         */
        val regionList = ArrayList<Region>()
        private var mLoading: Boolean = false
        private val mInflater: LayoutInflater
        /**
         * Total number of regions the server reports for this level; -1 until the first page
         * arrives, and paging continues while regionList is shorter.
         */
        var count = -1

        init {
            this.parentRegion = parentRegion
            this.regionManageActivity = regionManageActivity
            this.swipeMenuRecyclerView = swipeMenuRecyclerView

            mInflater = LayoutInflater.from(regionManageActivity)
        }

        /**
         * Index of the one expanded row in this list, or -1 when none is expanded;
         * RegionClickListener toggles it.
         */
        private var focusSubPosition = -1

        /**
         * Call once after construction: it attaches this adapter to its RecyclerView and starts
         * the first page request, which later pages follow through the callback.
         */
        fun initData() {
            // Detaching first and then setting a fresh LinearLayoutManager lets a recycled row's
            // nested list be rebound to a new adapter.
            swipeMenuRecyclerView.adapter = null
            swipeMenuRecyclerView.layoutManager = LinearLayoutManager(regionManageActivity)
            swipeMenuRecyclerView.adapter = this

            val json = JSONObject()
            // The filter is {"grade":1} at the root. For a parent with id 7 and grade 2, it is
            // {"parent":{"id":7},"grade":3}.
            if (null == parentRegion) {
                json.put("grade", 1)
            } else {
                val parent = JSONObject()
                parent.put("id", parentRegion!!.id)
                json.put("parent", parent)

                json.put("grade", parentRegion!!.grade + 1)

            }
            // Storing the filter on the callback lets it request later pages with the same filter.
            getRegionListCallback.custom = json
            // Requests offset 0 with a page size of 100; the HUD shown next stays up until a
            // callback dismisses it.
            HttpManage.httpManage.getRegionList(MyApplication.myApplication, 0, 100, json, getRegionListCallback)
            mLoading = true
            regionManageActivity.showHUDProgress()
        }

        /**
         * Property initializers run in declaration order during construction, and this one reads
         * the constructor parameter, so the callback exists before any initData call.
         */
        private val getRegionListCallback = GetRegionListCallback(regionManageActivity, this)

        override fun getItemCount(): Int {
            return regionList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // 使用自定义的布局文件作为Item的布局
            val view = mInflater.inflate(R.layout.item_organization, parent, false)
            return MyAdapter.ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (position < 0 || position >= regionList.size)
                return

            val region = regionList[position]

            holder.txtOrganiztionName.text = region.name

            // Each bind makes a new listener that captures this row's region and position;
            // subAdapter is attached to it only when the row is expanded.
            val listener = RegionClickListener(region, this, position)
            holder.imgGradeMore.setOnClickListener(listener)
            holder.imgAddRegion.setOnClickListener(listener)
            // The activity's touch listener gives the add button the same shrink-on-press feedback
            // as the title-bar button.
            holder.imgAddRegion.setOnTouchListener(regionManageActivity)

            // Rows start collapsed on every bind, because recycled holders may carry the expanded
            // state of another row.
            holder.subRegionContainer.visibility = View.GONE
            /**用户不可添加子区域*/
            if (Constant.MemberRole.MEMBER == MyApplication.myApplication.role) {
                // With the arrow hidden, members cannot expand a row, so they never see nested
                // levels.
                holder.imgGradeMore.visibility = View.GONE
            }

            // Grades 1 to 6 each set their own icon, and grade 6 also hides the expand arrow
            // because it has no children. Any other grade leaves the icon unchanged.
            when (region.grade) {
                1 -> holder.imgSubRegion.setImageResource(R.drawable.icon_grade1)
                2 -> holder.imgSubRegion.setImageResource(R.drawable.icon_grade2)
                3 -> holder.imgSubRegion.setImageResource(R.drawable.icon_grade3)
                4 -> holder.imgSubRegion.setImageResource(R.drawable.icon_grade4)
                5 -> holder.imgSubRegion.setImageResource(R.drawable.icon_grade5)
                6 -> {
                    holder.imgSubRegion.setImageResource(R.drawable.icon_grade6)
                    holder.imgGradeMore.visibility = View.GONE
                }
            }

            // The arrow points right by default and down only on the expanded row.
            holder.imgGradeMore.setImageResource(R.drawable.icon_arrow_right)
            if (focusSubPosition == position) {
                holder.imgGradeMore.setImageResource(R.drawable.icon_arrow_down)
                holder.subRegionContainer.visibility = View.VISIBLE

                // A new child adapter is built on every bind of the expanded row, and initData
                // sends a fresh request for its children. Since any toggle calls
                // notifyDataSetChanged, the expanded row reloads its children each time.
                val myAdapter = MyAdapter(regionManageActivity, region, holder.recyclerSubRegions)
                myAdapter.initData()
                listener.subAdapter = myAdapter

                /**用户不可添加子区域*/
                if (Constant.MemberRole.MEMBER == MyApplication.myApplication.role) {
                    holder.imgAddRegion.visibility = View.GONE
                } else {
                    holder.imgAddRegion.visibility = View.VISIBLE
                    holder.imgAddRegion.setOnTouchListener(regionManageActivity)
                }
            }
        }

        /**
         * Handles a row's add button and expand arrow. supperAdapter is the list holding the row,
         * and the position is fixed at bind time.
         */
        class RegionClickListener(parentRegion: Region, adapter: MyAdapter, position: Int) : View.OnClickListener {
            private val parentRegion: Region
            private val supperAdapter: MyAdapter
            var subAdapter: MyAdapter? = null
            private val position: Int

            init {
                this.parentRegion = parentRegion
                this.supperAdapter = adapter
                this.position = position
            }

            /**
             * Only imgGradeMore and imgAddRegion are given this listener in onBindViewHolder, so
             * of the expand ids handled below, only img_grade_more is reached from there.
             */
            override fun onClick(v: View?) {
                if (null == v)
                    return

                when (v.id) {
                    // Opens the action menu anchored to the tapped view for this row's region.
                    R.id.img_add_region -> supperAdapter.regionManageActivity.showMoreMenu(v, parentRegion, supperAdapter, subAdapter)

                    R.id.txt_organization_name,

                    R.id.img_sub_region,

                    R.id.img_grade_more,

                    R.id.txt_create_time -> {
                        // Grade 6 regions cannot expand, because nothing may be created beneath
                        // them.
                        if (parentRegion.grade == 6) {
                            MyApplication.logger.d("最多只允许6级区域")
                            return
                        }
                        // Tapping the expanded row collapses it; tapping another row moves the
                        // expansion there, so at most one row per list is expanded.
                        if (supperAdapter.focusSubPosition == position) {
                            supperAdapter.focusSubPosition = -1
                        } else
                            supperAdapter.focusSubPosition = position
                        // A full refresh rebinds every visible row, which collapses the old row
                        // and builds the child list inside the new one.
                        supperAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * Each item layout holds its own nested SwipeMenuRecyclerView with id recycler_view, which
         * becomes the child level when the row is expanded.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imgSubRegion: ImageView
            val imgGradeMore: ImageView
            val imgAddRegion: View
            val txtOrganiztionName: TextView
            val subRegionContainer: View
            val recyclerSubRegions: SwipeMenuRecyclerView

            init {
                txtOrganiztionName = itemView.findViewById(R.id.txt_organization_name)
                subRegionContainer = itemView.findViewById(R.id.sub_region_container)
                imgAddRegion = itemView.findViewById(R.id.img_add_region)
                recyclerSubRegions = itemView.findViewById(R.id.recycler_view)

                imgSubRegion = itemView.findViewById(R.id.img_sub_region)
                imgGradeMore = itemView.findViewById(R.id.img_grade_more)
            }
        }

        /**
         * The common end of successful loads and edits: it clears the loading flag, dismisses the
         * HUD and redraws the list.
         */
        fun notifyDataChanged() {
            mLoading = false
            regionManageActivity.dismissHUMProgress()
            super.notifyDataSetChanged()
        }
    }

    /**
     * 加载区域
     */
    private class GetRegionListCallback(regionManageActivity: RegionManageActivity, adapter: MyAdapter) : HttpManage.ResultCallback<String>() {
        /**
         * Weak references mean a pending request does not keep the activity or adapter alive; if
         * either has been collected, get()!! throws and the catch only logs it.
         */
        private var regionManageActivity: WeakReference<RegionManageActivity>
        private var adapter: WeakReference<MyAdapter>
        /**
         * The filter sent with each page request; initData replaces this empty object before the
         * first request.
         */
        var custom: JSONObject

        init {
            this.regionManageActivity = WeakReference(regionManageActivity)
            this.adapter = WeakReference(adapter)
            custom = JSONObject()
        }

        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            try {
                val tipsRet = MyApplication.myApplication.getString(R.string.tips_get_region_fail)
                // error is dereferenced with !!, so a null error ends in the catch block below,
                // and the HUD stays up.
                val errStr = UsefullUtils.httpErrCodeToString(error!!.code, tipsRet)
                MyApplication.logger.d("Code:" + error.code + errStr)
                ToastUtil.shortErrTips(errStr)
                regionManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }

        /**
         * A reply counts as handled only when it has a "code" field; 200 appends the page and may
         * request the next one, and any other code shows the mapped error.
         */
        override fun onSuccess(code: Int, response: String?) {
            MyApplication.logger.d("code:$code\tresponse:$response")

            try {
                // A response that is null or not JSON throws here and ends in the catch block,
                // which toasts the failure and dismisses the HUD.
                val json = JSONObject(response)
                if (json.has("code")) {
                    val ret = json.getInt("code")
                    if (ret == 200) {    //请求成功
                        val result = json.getJSONObject("data")
                        // count may be missing from a page; the last value received then stays in
                        // use.
                        if (result.has("count")) {
                            adapter.get()!!.count = result.getInt("count")
                        }

                        if (result.has("list")) {
                            val regionListArray = result.getJSONArray("list")
                            val size = regionListArray.length()

                            for (i in 0 until size) {
                                val regionStr = regionListArray.getString(i)
                                // Each list entry is parsed into a Region and appended in server
                                // order.
                                val region = UsefullUtils.getModelFromJSONStr(regionStr, Region::class.java)

                                adapter.get()!!.regionList.add(region!!)
                            }
                        }
                        // The list is redrawn after every page, so rows appear while later pages
                        // are still loading.
                        adapter.get()!!.notifyDataChanged()

                        // 未取完时继续分页加载
                        val positionStart = adapter.get()!!.regionList.size
                        // Example: count 250 with a page size of 100 loads offsets 0, 100 and 200.
                        // After the third page, size 250 is no longer below 250, and paging stops.
                        if (positionStart < adapter.get()!!.count) {
                            HttpManage.httpManage.getRegionList(MyApplication.myApplication, adapter.get()!!.regionList.size, 100, custom, this)
                        }
                    } else {
                        //提示错误信息
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_get_region_fail)
                        ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(ret, tipsRet))
                        regionManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.logger.e(e)
                ToastUtil.shortErrTips(MyApplication.myApplication.getString(R.string.tips_get_region_fail))
                // Uses a safe call here, so a collected activity cannot throw a second time inside
                // the handler.
                regionManageActivity.get()?.dismissHUMProgress()
            }
        }
    }

    /**
     * 创建区域
     */
    private class RegionCreateCallback internal constructor(regionManageActivity: RegionManageActivity, adapter: MyAdapter?) : HttpManage.ResultCallback<String>() {
        /**
         * Holds weak references like the list callback; adapter is the level where the new region
         * belongs, either the root list, the sibling list or an expanded child list.
         */
        private var regionManageActivity: WeakReference<RegionManageActivity>
        private var adapter: WeakReference<MyAdapter?>

        init {
            this.regionManageActivity = WeakReference(regionManageActivity)
            this.adapter = WeakReference(adapter)
        }

        /**
         * Any error shows the mapped message and dismisses the HUD; no list changes.
         */
        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            try {
                val tipsRet = MyApplication.myApplication.getString(R.string.tips_create_region_fail)
                val errStr = UsefullUtils.httpErrCodeToString(error!!.code, tipsRet)
                MyApplication.logger.d("Code:" + error.code + errStr)
                ToastUtil.shortErrTips(errStr)
                regionManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }

        /**
         * On code 200, the region returned in "data" becomes the first row of the target list.
         */
        override fun onSuccess(code: Int, response: String?) {
            MyApplication.logger.d("code:$code\tresponse:$response")

            try {
                val json = JSONObject(response)
                if (json.has("code")) {
                    val ret = json.getInt("code")
                    if (ret == 200) {    //创建成功

                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_region_create_succeed)
                        ToastUtil.shortSucceedTips(tipsRet)

                        // The HUD is dismissed before the list update, and notifyDataChanged
                        // dismisses it once more.
                        regionManageActivity.get()!!.dismissHUMProgress()

                        if (json.has("data")) {
                            val strData = json.getString("data")

                            val region = UsefullUtils.getModelFromJSONStr(strData, Region::class.java)
                            // Inserting at index 0 puts the new region first, ahead of the
                            // server-ordered rows.
                            adapter.get()!!.regionList.add(0, region!!)
                        }
                        // The list is redrawn even when "data" is missing, so the success toast
                        // always comes with a refresh.
                        adapter.get()!!.notifyDataChanged()
                    } else {
                        //提示错误信息
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_create_region_fail)
                        ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(ret, tipsRet))
                        regionManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    /**
     * 重命名区域
     */
    private class RegionResetCallback internal constructor(regionManageActivity: RegionManageActivity, adapter: MyAdapter, region: Region, newName: String) : HttpManage.ResultCallback<String>() {
        /**
         * Keeps a strong reference to the same Region object that sits in the adapter's list, so
         * renaming it in place changes the row.
         */
        private var regionManageActivity: WeakReference<RegionManageActivity>
        private var adapter: WeakReference<MyAdapter>
        private var region: Region
        private var newName: String

        init {
            this.regionManageActivity = WeakReference(regionManageActivity)
            this.adapter = WeakReference(adapter)
            this.region = region
            this.newName = newName
        }

        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            try {
                val tipsRet = MyApplication.myApplication.getString(R.string.tips_reset_region_name_fail)
                val errStr = UsefullUtils.httpErrCodeToString(error!!.code, tipsRet)
                MyApplication.logger.d("Code:" + error.code + errStr)
                ToastUtil.shortErrTips(errStr)
                regionManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            MyApplication.logger.d("code:$code\tresponse:$response")

            try {
                val json = JSONObject(response)
                if (json.has("code")) {
                    val ret = json.getInt("code")
                    if (ret == 200) {    //重置成功
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_region_reset_succeed)
                        ToastUtil.shortSucceedTips(tipsRet)

                        // The local model is changed only after the server confirms, so a failed
                        // rename leaves the shown name as it was.
                        region.name = newName

                        // notifyDataChanged also dismisses the HUD started in
                        // showResetRegionDialog.
                        adapter.get()!!.notifyDataChanged()
                    } else {
                        //提示错误信息
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_reset_region_name_fail)
                        ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(ret, tipsRet))
                        // Rejected renames dismiss the HUD directly, because no list update
                        // follows.
                        regionManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    /**
     * 分享区域
     */
    private class RegionShareCallback internal constructor(regionManageActivity: RegionManageActivity) : HttpManage.ResultCallback<String>() {
        /**
         * Sharing needs only the activity, to dismiss the HUD; the region id and account were
         * already sent in the request.
         */
        private var regionManageActivity: WeakReference<RegionManageActivity>

        init {
            this.regionManageActivity = WeakReference(regionManageActivity)
        }

        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            try {
                val tipsRet = MyApplication.myApplication.getString(R.string.tips_region_device_share_fail)
                val errStr = UsefullUtils.httpErrCodeToString(error!!.code, tipsRet)
                MyApplication.logger.d("Code:" + error.code + errStr)
                ToastUtil.shortErrTips(errStr)
                regionManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }

        /**
         * Success and rejection both end with the HUD dismissed; only the toast differs.
         */
        override fun onSuccess(code: Int, response: String?) {
            MyApplication.logger.d("code:$code\tresponse:$response")

            try {
                val json = JSONObject(response)
                if (json.has("code")) {
                    val ret = json.getInt("code")
                    if (ret == 200) {    //分享成功
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_region_device_share_succeed)
                        ToastUtil.shortSucceedTips(tipsRet)
                        regionManageActivity.get()!!.dismissHUMProgress()
                    } else {
                        //提示错误信息
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_region_device_share_fail)
                        ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(ret, tipsRet))
                        regionManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }

    /**
     * 删除区域
     */
    private class RegionDeleteCallback internal constructor(regionManageActivity: RegionManageActivity, adapter: MyAdapter, region: Region) : HttpManage.ResultCallback<String>() {
        /**
         * Keeps the region to be removed, and the adapter of the list that holds it.
         */
        private var regionManageActivity: WeakReference<RegionManageActivity>
        private var adapter: WeakReference<MyAdapter>
        private var region: Region

        init {
            this.regionManageActivity = WeakReference(regionManageActivity)
            this.adapter = WeakReference(adapter)
            this.region = region
        }

        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            try {
                val tipsRet = MyApplication.myApplication.getString(R.string.tips_delete_region_fail)
                val errStr = UsefullUtils.httpErrCodeToString(error!!.code, tipsRet)
                MyApplication.logger.d("Code:" + error.code + errStr)
                ToastUtil.shortErrTips(errStr)
                regionManageActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            MyApplication.logger.d("code:$code\tresponse:$response")

            try {
                val json = JSONObject(response)
                if (json.has("code")) {
                    val ret = json.getInt("code")
                    if (ret == 200) {    //删除成功
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_region_delete_succeed)
                        ToastUtil.shortSucceedTips(tipsRet)

                        // ArrayList.remove(Object) drops the first element equal to region, which
                        // includes the very instance taken from this list; the redraw that follows
                        // dismisses the HUD.
                        adapter.get()!!.regionList.remove(region)
                        adapter.get()!!.notifyDataChanged()
                    } else {
                        //提示错误信息
                        val tipsRet = MyApplication.myApplication.getString(R.string.tips_delete_region_fail)
                        ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(ret, tipsRet))
                        regionManageActivity.get()!!.dismissHUMProgress()
                    }
                }
            } catch (e: Exception) {
                MyApplication.logger.e(e)
            }
        }
    }
}
