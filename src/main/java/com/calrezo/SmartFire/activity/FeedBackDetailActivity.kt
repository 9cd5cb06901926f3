/*
 * Shows one Feedback, received as the serializable "feedback" extra, as its creation time plus a
 * single right-side item holding its content. onCreate binds the views and reads the extras.
 * onResume draws the item, so the view appears only when the extra was read. The "created" extra
 * controls leaving the screen: when it is false, both the back key and the top-left return button
 * open FeedBackListActivity before finishing.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.model.Feedback

/**
 * 反馈意见详细信息页
 */

class FeedBackDetailActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {

    private var imgPhotoSelector: ImageView? = null
    private var txtSend: TextView? = null
    private var editFeedback: EditText? = null
    private var txtCreateTime: TextView? = null
    private var feedbackContainer: LinearLayout? = null

    private var feedback: Feedback? = null
    /**
     * Defaults to false, including when reading the extras fails. In that case leaving the screen
     * opens the feedback list first.
     */
    private var created = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_feedback_detail)
        imgPhotoSelector = findViewById<ImageView>(R.id.img_photo_selector)
        txtSend = findViewById<TextView>(R.id.txt_send)
        editFeedback = findViewById<EditText>(R.id.edit_feed_back)
        txtCreateTime = findViewById<TextView>(R.id.txt_create_time)
        feedbackContainer = findViewById<LinearLayout>(R.id.feedback_container)

        imgPhotoSelector!!.setOnClickListener(this)
        txtSend!!.setOnClickListener(this)
        // The touch listener dims the photo selector and send views while they are pressed.
        imgPhotoSelector!!.setOnTouchListener(this)
        txtSend!!.setOnTouchListener(this)

        // 设置Head 标题 返回
        showHeadView(true)
        showReturnView(true)
        showTitleView(true)
        val title = getString(R.string.txt_feed_back)
        setTitle(title)


        try {
            // A missing extra makes the cast to the non-null Feedback throw. The catch only logs
            // it, feedback stays null, and onResume draws nothing.
            feedback = intent.getSerializableExtra("feedback") as Feedback
            created = intent.getBooleanExtra("created", false)
        } catch (ex: Exception) {
            MyApplication.logger.e(ex)
        }

    }


    override fun onResume() {
        super.onResume()
        feedback?.let {
            // a resume after a pause shows the item once, not once more
            feedbackContainer!!.removeAllViews()
            txtCreateTime!!.text = it.createTime
            // The item is inflated against the container with attachToRoot false, so it gets the
            // container's layout params but is added explicitly below.
            val itemFeedbackRight = LayoutInflater.from(this)
                    .inflate(R.layout.item_feedback_right, feedbackContainer, false)
            val txtFeedbackCustomer = itemFeedbackRight.findViewById<TextView>(R.id.txt_feedback_customer)
            txtFeedbackCustomer.text = it.content
            txtFeedbackCustomer.visibility = View.VISIBLE
            feedbackContainer!!.addView(itemFeedbackRight)
        }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClickedTopLeftButtton(view: View) {
        if (!created) {
            openActivity(FeedBackListActivity::class.java)
        }
        finish()
    }

    /**
     * Follows the same rule as the top-left button, so both exits lead to the same place.
     */
    override fun onBackPressed() {
        if (!created) {
            openActivity(FeedBackListActivity::class.java)
        }
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {

        }
    }

    /**
     * DOWN sets alpha to 0.5 and UP or CANCEL restore it to 1. Other actions leave alpha
     * unchanged. Returning false lets the click still be delivered.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> view.alpha = 1f
        }
        return false
    }


}
