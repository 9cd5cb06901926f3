/*
 * Collects feedback text and photos and submits them in a chain of steps that hop between threads.
 * compressNext compresses the photos in order, uploadPhotos uploads them on a worker thread, and
 * submitFeedback posts the text with the URLs back on the main thread. localImgPath is the shared
 * list of chosen photos: addPhoto fills it from camera and gallery results, and the submit reads
 * it. Every failure along the chain ends in submitFailed, which leaves the form as it was.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.Feedback
import com.calrezo.SmartFire.utils.FileStorage
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil
import org.apache.http.Header
import org.json.JSONArray
import org.json.JSONObject
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * 意见反馈
 * The user writes the feedback and adds up to three photos from the camera or the gallery, shown
 * as thumbnails. Submitting compresses each photo, uploads them one by one off the main thread,
 * then sends the text with the photo URLs; the new feedback opens in FeedBackDetailActivity. The
 * title bar's right text opens the feedback history. Clicks go to
 * FeedBackClickListener.
 */
class FeedBackActivity : BaseActivity() {

    /** Paths of the chosen photos, in the order they were added. */
    internal val localImgPath = ArrayList<String>()
    /**
     * Set in onCreate and read with !! when submitting, so the submit must not start before
     * onCreate.
     */
    internal var editFeedbackContent: EditText? = null
    /**
     * Found lazily on first use, after setContentLayout has inflated the layout.
     */
    private val containerPhotos: LinearLayout by lazy { findViewById<LinearLayout>(R.id.container_photos) }
    private val txtRight: TextView by lazy { findViewById<TextView>(R.id.title_tv_Right) }
    /**
     * One listener serves every clickable view, including the photo dialog's buttons.
     */
    private val mOnClickListener = FeedBackClickListener(this)
    /**
     * Path of the file handed to the camera; onActivityResult adds it as a photo when the camera
     * returns OK.
     */
    private var tempPhotoPath: String? = null
    /**
     * The two request codes tell the camera and gallery results apart in onActivityResult.
     */
    private val CAMERA_REQUEST_CODE = 0x01
    private val GALLERY_REQUEST_CODE = 0x02

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_feed_back)
        showHeadView(true)
        showReturnView(true)
        showTitleView(true)
        setTitle(getString(R.string.txt_feed_back))
        txtRight.setText(R.string.txt_feedback_history)
        txtRight.visibility = View.VISIBLE
        txtRight.setOnClickListener(mOnClickListener)

        editFeedbackContent = findViewById(R.id.edit_feedback_content)
        findViewById<View>(R.id.ivbtn_choose_photo).setOnClickListener(mOnClickListener)
        findViewById<View>(R.id.btn_submit).setOnClickListener(mOnClickListener)
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled camera or picker, change nothing and
        // show no toast.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(tempPhotoPath)) {
                addPhoto(tempPhotoPath!!)
            } else {
                ToastUtil.shortErrTips(getString(R.string.tips_take_photo_fail))
            }
        } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectedUri = data?.data
            if (selectedUri == null) {
                ToastUtil.shortErrTips(getString(R.string.tips_select_local_photo_fail))
                return
            }
            // The picked image is copied into a file of the app off the main thread.
            Thread(Runnable {
                try {
                    val file = UsefullUtils.copyFile(selectedUri)
                    // addPhoto touches views, so it goes back to the main thread.
                    runOnUiThread { addPhoto(file.path) }
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                    runOnUiThread { ToastUtil.shortErrTips(getString(R.string.tips_select_local_photo_fail)) }
                }
            }).start()
        }
    }

    private fun addPhoto(path: String) {
        // A fourth photo is dropped silently, keeping at most three.
        if (localImgPath.size >= 3) {
            return
        }
        localImgPath.add(path)
        // The thumbnail is 80 dp in pixels: at density 2.0 it is 160 px square with a 20 px right
        // margin.
        val size = (80 * resources.displayMetrics.density).toInt()
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val params = LinearLayout.LayoutParams(size, size)
        params.rightMargin = size / 8
        containerPhotos.addView(imageView, params)
        UsefullUtils.loadImage(this, imageView, path, R.drawable.img_load_fail, false, false)
    }

    /**
     * The bottom sheet with camera, gallery and cancel; each button carries the dialog as its tag.
     */
    internal fun showTakePhotOrSelectPhotoDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_set_head_pic_dialog, null)
        val dialog = Dialog(this, R.style.dialog_set_head_pic)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        // Back can cancel the sheet, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false)

        for (id in intArrayOf(R.id.btn_phone_takephoto, R.id.btn_local_photo, R.id.set_head_pic_dialog_btn_cancel)) {
            val button = view.findViewById<Button>(id)
            // The dialog is the tag, so whichever button is clicked can be closed through
            // dismissDialog.
            button.tag = dialog
            button.setOnClickListener(mOnClickListener)
        }

        dialog.show()
        // The sheet fills the screen width at the bottom, with no decor padding.
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialog_animation)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    internal fun dismissDialog(view: View) {
        val dialog = view.tag
        // A view whose tag is not a Dialog is left alone.
        if (dialog is Dialog) {
            dialog.dismiss()
        }
    }

    /** The camera writes the photo to a new file shared through the app's FileProvider. */
    internal fun takePhoto() {
        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The read grant goes with the content URI from FileProvider.
        openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val file = FileStorage().createIconFile()
        tempPhotoPath = file.path
        // The authority is the package name plus .fileProvider, which must match the provider
        // declared for the app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(MyApplication.myApplication, MyApplication.myApplication.packageName + ".fileProvider", file)
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE)
    }

    internal fun choosePhoto() {
        val intentFromGallery = Intent(Intent.ACTION_PICK, null)
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intentFromGallery, GALLERY_REQUEST_CODE)
    }

    /**
     * The submit: compresses the photos one after another, then uploads and sends. A photo that
     * cannot be compressed stops the submit with a toast.
     */
    internal fun compressSelectedImage() {
        // With no photos, the chain goes straight to uploadPhotos with an empty list, so the
        // feedback is sent with an empty URL array.
        compressNext(0, ArrayList())
    }

    /**
     * Each success hops to the main thread and starts the next index, so the files stay in
     * localImgPath order. Example with two paths: index 0, then 1, then 2 is past the size, so the
     * compressed list goes to upload.
     */
    private fun compressNext(index: Int, compressed: ArrayList<File>) {
        if (index >= localImgPath.size) {
            uploadPhotos(compressed)
            return
        }
        UsefullUtils.photoCompress(this, File(localImgPath[index]), object : OnCompressListener {
            override fun onStart() {}

            override fun onSuccess(file: File) {
                runOnUiThread {
                    compressed.add(file)
                    compressNext(index + 1, compressed)
                }
            }

            override fun onError(e: Throwable) {
                MyApplication.logger.e(e)
                runOnUiThread { submitFailed() }
            }
        })
    }

    /** Uploads each photo on a worker thread; any failed upload stops the submit. */
    private fun uploadPhotos(files: List<File>) {
        Thread(Runnable {
            val urls = JSONArray()
            for (file in files) {
                // The call returns the URL directly, which is why the loop runs on this worker
                // thread.
                val url = HttpManage.getHttpManage().feedbackUploadPhoto(file)
                // A null or empty URL ends the submit at that photo, and URLs already uploaded are
                // not sent.
                if (TextUtils.isEmpty(url)) {
                    runOnUiThread { submitFailed() }
                    return@Runnable
                }
                urls.put(url)
            }
            // The array holds the URLs in the same order as the photos.
            runOnUiThread { submitFeedback(urls) }
        }).start()
    }

    private fun submitFeedback(urls: JSONArray) {
        val content = editFeedbackContent!!.text.toString()
        HttpManage.getHttpManage().feedbackAdd(this, content, urls, object : HttpManage.ResultCallback<String>() {
            override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                // A null error is only left unlogged; the user still gets the failure toast.
                error?.let { MyApplication.logger.e("feedback add fail code:${it.code}\tmessage:${it.msg}") }
                submitFailed()
            }

            override fun onSuccess(code: Int, response: String?) {
                MyApplication.logger.d("code:$code\tresponse:$response")
                // The progress is dismissed before parsing, so it closes on every branch below.
                dismissHUMProgress()
                try {
                    val jsonObject = JSONObject(response)
                    val errCode = jsonObject.getInt("code")
                    // A body code other than 200 keeps the user on the form, with the code mapped
                    // to error text.
                    if (errCode != 200) {
                        ToastUtil.shortErrTips(getString(R.string.tips_feedback_submit_fail) + "\t" + UsefullUtils.httpErrCodeToString(errCode))
                        return
                    }
                    val feedback = UsefullUtils.getModelFromJSONStr(jsonObject.getString("data"), Feedback::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("feedback", feedback)
                    // The detail screen gets the parsed Feedback with created set to true. finish
                    // removes the form, so back does not return to it.
                    bundle.putBoolean("created", true)
                    openActivity(FeedBackDetailActivity::class.java, bundle)
                    finish()
                } catch (e: Exception) {
                    MyApplication.logger.e(e)
                    ToastUtil.shortErrTips(getString(R.string.tips_feedback_submit_fail))
                }
            }
        })
    }

    /**
     * Shared end of every failed step. The text and chosen photos stay, so the user can submit
     * again.
     */
    private fun submitFailed() {
        dismissHUMProgress()
        ToastUtil.shortErrTips(getString(R.string.tips_feedback_submit_fail))
    }
}
