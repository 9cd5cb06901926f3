/*
 * Shows the about screen. onCreate fills the layout, turns on the header, back control and title,
 * and writes a fixed version label. It then chooses the logo, which rows are visible and whether
 * to show agreement links, based on the running package name. Taps on the share and feedback rows
 * arrive in onClick, which first passes the view id through a repeated-click check. In the branch
 * that shows the agreement line, two clickable spans each open AddDeviceActivity with a different
 * WEBVIEW_URL value.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil
import com.tencent.bugly.beta.Beta

class AboutActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Each view is looked up on first access, so none may be read before setContentLayout in
     * onCreate has set the layout.
     */
    private val txtAppVersion: TextView by lazy {
        findViewById<TextView>(R.id.txt_app_version)
    }
    private val txtCheckAppVersion: TextView by lazy {
        findViewById<TextView>(R.id.txt_check_app_version)
    }
    private val txtShareApp: TextView by lazy {
        findViewById<TextView>(R.id.txt_share_app)
    }
    private val txtFeedback: TextView by lazy {
        findViewById<TextView>(R.id.txt_feed_back)
    }
    private val txtCopyright: TextView by lazy {
        findViewById<TextView>(R.id.txt_copyright)
    }

    private val txtServiceAgreement: TextView by lazy {
        findViewById<TextView>(R.id.txt_service_agreement)
    }

    private val imgIconLogo: ImageView by lazy {
        findViewById<ImageView>(R.id.image_icon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_about)
        txtCheckAppVersion.setOnClickListener(this)
        txtShareApp.setOnClickListener(this)
        txtFeedback.setOnClickListener(this)
        showHeadView(true)
        showReturnView(true)
        showTitleView(true)
        setTitle(getString(R.string.about))
        txtAppVersion.text = "V1.2.5.0"
        when (MyApplication.myApplication.packageName) {
            "com.allazo.SmartFire" -> {
                txtShareApp.visibility = View.GONE
                txtCopyright.visibility = View.INVISIBLE
                imgIconLogo.setImageResource(R.drawable.icon_allazo_logo)
            }
            "com.calrezo.SmartFire",
            "com.calrezo.SmartFire.debug" -> {
                txtShareApp.visibility = View.VISIBLE
                txtCopyright.visibility = View.VISIBLE
                imgIconLogo.setImageResource(R.drawable.icon_smartfire_logo)
                txtServiceAgreement.visibility = View.VISIBLE
                val strAgreement = getString(R.string.txt_calrezo_service_agreement)
                val strPrivacy = getString(R.string.txt_calrezo_privacy_policy)
                // With an agreement text of 10 characters, a joining text of 3 and a privacy text
                // of 8, the full string has 21 characters.
                val completeStr =
                    strAgreement + getString(R.string.txt_and) + strPrivacy
                val spannableString = SpannableString(completeStr);
                // The first span covers offsets 0 to strAgreement.length, which is [0, 10) in the
                // example above.
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val bundle = Bundle()
                        bundle.putString("WEBVIEW_URL", "service_agreement")
                        openActivity(AddDeviceActivity::class.java, bundle)
                    }

                    // This draws the span in the link colour without the default underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = resources.getColor(R.color.airbg1)
                        ds.isUnderlineText = false
                    }

                }, 0, strAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The start is counted back from the end, so the span covers the privacy text,
                // [13, 21) in the example, whatever the joining text is. EXCLUSIVE_INCLUSIVE would
                // extend the span over text inserted at its end.
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val bundle = Bundle()
                        bundle.putString("WEBVIEW_URL", "privacy_policy")
                        openActivity(AddDeviceActivity::class.java, bundle)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = resources.getColor(R.color.airbg1)
                        ds.isUnderlineText = false
                    }

                }, completeStr.length - strPrivacy.length, completeStr.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                txtServiceAgreement.text = spannableString
                // Without LinkMovementMethod the TextView would not pass taps to the spans'
                // onClick.
                txtServiceAgreement.movementMethod = LinkMovementMethod.getInstance()
            }
            else -> {
                txtShareApp.visibility = View.GONE
                txtCopyright.visibility = View.INVISIBLE
            }
        }
        // This runs after the when, so the check-version row is hidden in every branch.
        txtCheckAppVersion.visibility = View.GONE
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(
            this,
            resources.getColor(R.color.main_bg),
            50
        )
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
        // judgeClick decides from the view id. When it returns false, the tap is logged and
        // dropped.
        if (!UsefullUtils.judgeClick(v.id)) {
            MyApplication.logger.d("点击过快")
            return
        }

        when (v.id) {
            R.id.txt_share_app -> {
                // The logo bitmap is decoded from resources on each tap and passed to
                // showImgQRCode along with the link and 800.
                UsefullUtils.showImgQRCode(
                    this,
                    "https://io.vendor.example/miscellaneous/SmartFireAppQr.html",
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.icon_smartfire_logo
                    ),
                    800
                )
            }
            R.id.txt_feed_back -> {
                openActivity(FeedBackActivity::class.java)
            }
            R.id.txt_check_app_version -> {
                Beta.checkUpgrade()
            }
        }
    }


    /**
     * Dims the view to half opacity on press and restores it on release or cancel. Returning false
     * leaves the event unconsumed, so normal click handling still runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v ?: return false
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.alpha = 0.5f
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                v.alpha = 1f
            }
        }
        return false
    }

}
