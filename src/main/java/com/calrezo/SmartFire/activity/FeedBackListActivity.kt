/*
 * Shows a paged, chat-style history of the user's feedback messages and the support replies.
 * onCreate wires the views and posts a handler message that requests one page of 10 records, using
 * the number of records already loaded as the offset. Reaching the top of the list requests the
 * next page in the same way. The callback holds the activity only weakly and parses each record
 * into a Feedback. It expands every record into display rows that are prepended to a shared list,
 * then posts a second handler message that hides the progress indicator and creates or refreshes
 * the adapter. Tapping a message image opens it full screen in a popup, and tapping that popup
 * closes it.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerViewOnScrollListener
import cn.iwgang.familiarrecyclerview.baservadapter.FamiliarEasyAdapter

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.Feedback
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.widget.popwindow.CommonPopupWindow
import com.jaeger.library.StatusBarUtil

import java.lang.ref.WeakReference

import org.apache.http.Header
import org.json.JSONArray
import org.json.JSONObject

class FeedBackListActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {
    companion object {
        /**
         * Codes handled by mHandler: the first starts a page request, the second rebinds the list
         * after a page has been parsed.
         */
        private var MSG_GET_FEEDBACK_LIST: Int = 10000
        private var MSG_INIT_FEEDBACK_LIST: Int = 10001
    }

    private var titleBar: FrameLayout? = null
    private var txtFeedback: TextView? = null
    private var recyclerFeedbacks: FamiliarRecyclerView? = null
    private var mAdapter: FamiliarEasyAdapter<DataModel>? = null

    /**
     * Raw records received so far; its size is the offset sent with each request, so after two
     * pages of 10 the next request starts at 20.
     */
    private val feedbackList: ArrayList<Feedback> = ArrayList()
    /**
     * Display rows, passed by reference to the adapter, so additions made by the callback show up
     * on the next notifyDataSetChanged.
     */
    private val dataModels: ArrayList<DataModel> = ArrayList()
    /**
     * Assigned in onCreate; it must be set before MSG_GET_FEEDBACK_LIST is handled or the non-null
     * assertion throws.
     */
    private var feedbackListCallback: HttpManage.ResultCallback<String>? = null
    /**
     * Popup currently showing a full-size image; null until an image is tapped for the first time.
     */
    private var popupWindow: CommonPopupWindow? = null

    /**
     * Created during onCreate, so messages run on the main thread; the network callback posts here
     * instead of touching views directly.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_GET_FEEDBACK_LIST -> {
                    HttpManage.getHttpManage().feedbackList(MyApplication.getMyApplication(), "" + MyApplication.getMyApplication().customerUserId, feedbackList.size, 10, feedbackListCallback!!)
                }
                MSG_INIT_FEEDBACK_LIST -> {
                    // Hides the spinner shown when the request started, then builds or refreshes
                    // the list.
                    dismissHUMProgress()
                    initData()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_feedback_list)
        titleBar = findViewById<FrameLayout>(R.id.title_bar)
        txtFeedback = findViewById(R.id.txt_feed_back)
        recyclerFeedbacks = findViewById(R.id.recycler_feedback)
        txtFeedback!!.setOnClickListener(this)
        txtFeedback!!.setOnTouchListener(this)
        showHeadView(true)
        showReturnView(true)
        showTitleView(true)
        setTitle(getString(R.string.txt_feedback_history))
        // Created before the scroll listener and the first message, both of which depend on it.
        feedbackListCallback = FeedbackListCallback(this)

        // Each time the list is scrolled to the top, the next page is requested; its rows are
        // inserted above the rows already shown.
        recyclerFeedbacks!!.addOnScrollListener(object : FamiliarRecyclerViewOnScrollListener(recyclerFeedbacks!!.layoutManager) {
            override fun onScrolledToTop() {
                showHUDProgress()
                HttpManage.getHttpManage().feedbackList(MyApplication.getMyApplication(), "" + MyApplication.getMyApplication().customerUserId, feedbackList.size, 10, feedbackListCallback!!)
            }

            override fun onScrolledToBottom() {}
        })
        // The first page goes through the handler, so it is sent after onCreate returns.
        mHandler.sendEmptyMessage(MSG_GET_FEEDBACK_LIST)
        showHUDProgress()
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    /**
     * Shared listener for the back text, the message images in both row types and the popup
     * background. Image views carry their URL in the view tag.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.txt_feed_back -> {
                finish()
            }
            R.id.img_feedback_customer_service -> {
                if (view.tag != null)
                    showBigImg(view.tag.toString())
            }
            R.id.img_feedback_customer -> {
                if (view.tag != null)
                    showBigImg(view.tag.toString())
            }
            R.id.rl_big_image -> {
                // The popup exists only after showBigImg has run, and any exception from
                // dismissing it is logged.
                try {
                    popupWindow!!.dismiss()
                } catch (e: Exception) {
                    MyApplication.getLogger().e(e)
                }
            }
        }
    }

    /**
     * On the first call it creates the adapter and jumps to the last row. On later calls it only
     * notifies, so the scroll position is kept when older pages are prepended.
     */
    private fun initData() {
        if (mAdapter == null) {
            mAdapter = object : FamiliarEasyAdapter<DataModel>(this, R.layout.item_feedback, dataModels) {
                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    holder.findView<View>(R.id.member_message_item).setOnClickListener(this@FeedBackListActivity)
                    val txtTime: TextView = holder.findView(R.id.txt_create_time)
                    val viewLeft: View = holder.findView(R.id.view_left)
                    val viewRight: View = holder.findView(R.id.view_right)
                    // Both sides are hidden first so a recycled holder does not keep the side
                    // shown for its previous row.
                    viewLeft.visibility = View.GONE
                    viewRight.visibility = View.GONE
                    try {
                        val model: DataModel = dataModels[position]
                        // The time header is shown only when it differs from the row above. For
                        // example, if rows 3 and 4 share a createTime, only row 3 shows it; row 0
                        // always shows it.
                        if (position == 0 || dataModels[position - 1].createTime != model.createTime) {
                            txtTime.visibility = View.VISIBLE
                            txtTime.text = model.createTime
                        } else {
                            txtTime.visibility = View.GONE
                        }
                        // Customer rows use the right-hand layout and service replies use the
                        // left-hand one.
                        if (model.isCustomer) {
                            viewRight.visibility = View.VISIBLE
                            val imgCustomer = holder.findView(R.id.img_customer) as ImageView
                            val txtCustomerFeedback = holder.findView(R.id.txt_feedback_customer) as TextView
                            val imgFeedbackCustomer = holder.findView(R.id.img_feedback_customer) as ImageView
                            val containerCustomerImg = holder.findView<View>(R.id.container_customer_img)
                            imgCustomer.setImageResource(R.drawable.icon_customer)
                            // The default icon stays as the fallback while the customer avatar
                            // loads from the application's icon URL.
                            UsefullUtils.loadImage(MyApplication.getMyApplication(), imgCustomer, MyApplication.getMyApplication().getUrlIconUrl(), R.drawable.icon_customer, true, true)
                            // A row holds either text or an image; the callback never fills both
                            // fields on the same DataModel.
                            if (TextUtils.isEmpty(model.img)) {
                                txtCustomerFeedback.text = model.content
                                txtCustomerFeedback.visibility = View.VISIBLE
                                imgFeedbackCustomer.visibility = View.GONE
                                containerCustomerImg.visibility = View.GONE
                            } else {
                                txtCustomerFeedback.visibility = View.GONE
                                imgFeedbackCustomer.visibility = View.VISIBLE
                                containerCustomerImg.visibility = View.VISIBLE
                                // The failure image is set before the asynchronous load, so a
                                // recycled view never briefly shows the previous row's picture.
                                imgFeedbackCustomer.setImageDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.img_load_fail))
                                UsefullUtils.loadImage(MyApplication.getMyApplication(), imgFeedbackCustomer, model.img!!, R.drawable.img_load_fail, true, false)
                                // The tag carries the URL to onClick, which opens it full size.
                                imgFeedbackCustomer.tag = model.img
                                imgFeedbackCustomer.setOnClickListener(this@FeedBackListActivity)
                            }
                        } else {
                            viewLeft.visibility = View.VISIBLE
                            val imgCS = holder.findView(R.id.img_customer_service) as ImageView
                            val txtCSSFeedback = holder.findView(R.id.txt_feedback_customer_service) as TextView
                            val imgCsFeedback = holder.findView(R.id.img_feedback_customer_service) as ImageView
                            val containerCustomerServiceImg = holder.findView<View>(R.id.container_customer_service_img)
                            imgCS.setImageResource(R.drawable.icon__customer_service)
                            if (TextUtils.isEmpty(model.img)) {
                                txtCSSFeedback.text = model.content
                                txtCSSFeedback.visibility = View.VISIBLE
                                imgCsFeedback.visibility = View.GONE
                                containerCustomerServiceImg.visibility = View.GONE
                            } else {
                                imgCsFeedback.visibility = View.VISIBLE
                                containerCustomerServiceImg.visibility = View.VISIBLE
                                txtCSSFeedback.visibility = View.GONE
                                // Same placeholder-then-load order as on the customer side.
                                imgCsFeedback.setImageDrawable(MyApplication.getMyApplication().getResources().getDrawable(R.drawable.img_load_fail))
                                UsefullUtils.loadImage(MyApplication.getMyApplication(), imgCsFeedback, model.img!!, R.drawable.img_load_fail, true, false)
                                imgCsFeedback.tag = model.img
                                imgCsFeedback.setOnClickListener(this@FeedBackListActivity)
                            }
                        }
                    } catch (e: Exception) {
                        // A binding failure is logged and the row keeps whatever state was set
                        // before the exception.
                        MyApplication.getLogger().e(e)
                    }
                }
            }
            recyclerFeedbacks!!.adapter = mAdapter
            // Only on first creation: with 25 rows it scrolls to position 24, the bottom of the
            // list.
            if (dataModels.size > 0)
                recyclerFeedbacks!!.scrollToPosition(dataModels.size - 1)
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Closes any popup already open (before the first one exists, the null assertion throws and
     * the exception is logged). It then inflates a full-screen popup, loads the image with the
     * failure drawable as fallback and shows it below the title bar.
     */
    private fun showBigImg(imgUrl: String) {
        try {
            popupWindow!!.dismiss()
        } catch (e: Exception) {
            MyApplication.getLogger().e(e)
        }
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.popu_big_img, null)
        popupWindow = CommonPopupWindow.Builder(this).setView(contentView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).create()
        val rlBig = contentView.findViewById<View>(R.id.rl_big_image)
        val imgBig = contentView.findViewById<ImageView>(R.id.iv_big_image)
        imgBig.setImageResource(R.drawable.img_load_fail)
        UsefullUtils.loadImage(MyApplication.getMyApplication(), imgBig, imgUrl, R.drawable.img_load_fail, true, false)
        // Tapping anywhere on the popup background reaches the rl_big_image branch of onClick,
        // which dismisses the popup.
        rlBig.setOnClickListener(this)
        popupWindow!!.showAsDropDown(titleBar)
    }

    /**
     * One display bubble: text when img is empty, otherwise an image. isCustomer selects the side
     * and createTime drives the time header.
     */
    private class DataModel {
        var isCustomer: Boolean = false
        var content: String? = null
        var img: String? = null
        var createTime: String? = null
    }

    /**
     * Dims the pressed view to half opacity and restores it on release or cancel. It returns false
     * so the click is still delivered.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                view.alpha = 0.5f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.alpha = 1.0f
            }
        }
        return false
    }

    /**
     * Holds the activity weakly so a pending request does not keep a finished activity alive.
     * After that, get() returns null and the assertions throw into the logging catch blocks.
     */
    private class FeedbackListCallback constructor(feedBackListActivity: FeedBackListActivity) : HttpManage.ResultCallback<String>() {
        private val feedBackListActivity: WeakReference<FeedBackListActivity>

        init {
            this.feedBackListActivity = WeakReference(feedBackListActivity)
        }

        override fun onError(headers: Array<Header>?, error: HttpManage.Error?) {
            try {
                // A null error makes the assertion throw, so the toast and the spinner dismissal
                // are skipped and only the exception is logged.
                MyApplication.getLogger().d("Code:" + error!!.code + UsefullUtils.httpErrCodeToString(error.code))
                ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(error.code))
                feedBackListActivity.get()!!.dismissHUMProgress()
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

        override fun onSuccess(code: Int, response: String?) {
            try {
                MyApplication.getLogger().d("code:$code\tresponse:$response")
                try {
                    val jsonObject: JSONObject = JSONObject(response)
                    // Without a "list" key nothing is added, but the rebind message is still
                    // posted below, so the spinner is still hidden.
                    if (jsonObject.has("list")) {
                        val jsonArray: JSONArray = jsonObject.getJSONArray("list")
                        for (i in 0 until jsonArray.length()) {
                            val modelJson: String = jsonArray.getString(i)
                            // Each element is read as a JSON string and mapped to Feedback. A null
                            // result throws, which stops the remaining elements, but the rows
                            // added so far stay.
                            val model: Feedback = UsefullUtils.getModelFromJSONStr(modelJson, Feedback::class.java)!!
                            feedBackListActivity.get()!!.feedbackList.add(model)

                            // Rows are inserted at index 0 in the order content, images, reply
                            // text, reply images. For a record with content C, images I1 and I2
                            // and reply R, the list reads R, I2, I1, C from top to bottom, and the
                            // next record goes above that.
                            if (model.content != null) {
                                val d: DataModel = DataModel()
                                d.isCustomer = true
                                d.createTime = model.createTime
                                d.content = model.content
                                feedBackListActivity.get()!!.dataModels.add(0, d)
                            }
                            if (model.images != null) {
                                try {
                                    // An exception here drops the rest of this record's images but
                                    // not the record's other rows.
                                    for (m: Int in 0 until model.images.size) {
                                        val d: DataModel = DataModel()
                                        d.isCustomer = true
                                        d.img = model.images[m]
                                        d.createTime = model.createTime
                                        feedBackListActivity.get()!!.dataModels.add(0, d)
                                    }
                                } catch (e: Exception) {
                                    MyApplication.getLogger().e(e)
                                }

                            }
                            // Unlike content, which is checked only for null, an empty reply
                            // string adds no row.
                            if (!TextUtils.isEmpty(model.recontent)) {
                                val d: DataModel = DataModel()
                                d.isCustomer = false
                                d.createTime = model.createTime
                                d.content = model.recontent
                                feedBackListActivity.get()!!.dataModels.add(0, d)
                            }
                            if (model.reImages != null) {
                                try {
                                    for (m: Int in 0 until model.reImages!!.size) {
                                        val d: DataModel = DataModel()
                                        d.isCustomer = false
                                        d.img = model.reImages!![m]
                                        // Reply rows take the record's createTime, so a reply
                                        // shares its time header with the customer rows of the
                                        // same record.
                                        d.createTime = model.createTime
                                        feedBackListActivity.get()!!.dataModels.add(0, d)
                                    }
                                } catch (e: Exception) {
                                    MyApplication.getLogger().e(e)
                                }

                            }
                        }
                    }
                } catch (e: Exception) {
                    // A parsing failure is logged and the rows already added remain in the list.
                    MyApplication.getLogger().e(e)
                }
                // Posted even after a parse failure, so the spinner is dismissed and the adapter
                // reflects whatever was added.
                feedBackListActivity.get()!!.mHandler.sendEmptyMessage(MSG_INIT_FEEDBACK_LIST)
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }
    }
}
