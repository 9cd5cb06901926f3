/*
 * Gives activities that extend it a shared frame: onCreate installs a layout with a title bar
 * above a content container and looks up the title bar views, and subclasses then put their own
 * screen into that container with setContentLayout. Lifecycle overrides record the current phase
 * in activityState, and the progress HUD helpers only create or update the single HUD while that
 * phase is resumed. On resume, except on a fixed list of screens, the elapsed time since the last
 * token refresh decides between re-login and making sure the background service is running.
 * Permission requests go through PermissionManager, with system results passed back to it, and
 * font scale is held at 1 while the stored app language is applied to the base context.
 */
package com.calrezo.SmartFire.activity

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.AppLanguageUtils
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PerUtils
import com.calrezo.SmartFire.utils.permission.PerimissionsCallback
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.utils.permission.PermissionManager
import com.calrezo.SmartFire.widget.dialog.MDDialog
import com.calrezo.SmartFire.widget.popwindow.HintPopupWindow
import com.jaeger.library.StatusBarUtil
import com.jaredrummler.materialspinner.MaterialSpinner
import com.kaopiz.kprogresshud.KProgressHUD

import java.util.ArrayList

/**
 * Subclasses must call super.onCreate before using the title bar helpers, because the views are
 * looked up there and most helpers dereference them with !!, throwing a NullPointerException if
 * called earlier.
 */
abstract class BaseActivity : FragmentActivity() {
    private var titleBar: FrameLayout? = null
    private var titleBarReturn: ImageView? = null
    private var titleBarTitle: TextView? = null
    private var titleBarTitleSpinner: MaterialSpinner? = null
    private var subTitleBarTitle: TextView? = null
    private var titleBarMore: ImageView? = null
    private var titleBarRedpoint: ImageView? = null
    private var titleBarShare: ImageView? = null
    /**
     * ly_content and contentLayout both point at the same R.id.ly_content view; ly_content is used
     * privately to add children, while contentLayout is exposed to subclasses and drives
     * showContenView.
     */
    private var ly_content: LinearLayout? = null
    protected var contentLayout: LinearLayout? = null
    /**
     * Holds the view inflated by the most recent setContentLayout(resId) call; each call replaces
     * this reference.
     */
    var lyContentView: View? = null
        private set
    /**
     * Set to this at the end of onCreate, so it is null before that; PermissionDenied checks for
     * that case.
     */
    var mContext: Context? = null
    /**
     * The one progress HUD; non-null means a HUD is showing, every show method does nothing while
     * it is set, and only dismissHUMProgress clears it.
     */
    private var hud: KProgressHUD? = null
    private var hintPopupWindow: HintPopupWindow? = null


    /**
     * Holds one of the ACTIVITY_* constants; it starts at 0 and first changes in onStart.
     */
    var activityState = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initTitleView, since the view lookups search this layout; a subclass
        // that called setContentView itself would replace the title frame instead of filling
        // ly_content.
        setContentView(R.layout.common_title)
        setStatusBar()
        initTitleView()
        mContext = this
    }

    open fun setStatusBar() {
        // Open so subclasses can change status bar handling; 50 is the alpha passed to
        // StatusBarUtil.setTranslucent.
        StatusBarUtil.setTranslucent(this, 50)
    }


    /**
     * Resolves the activity from a fully qualified class name by reflection; a name that does not
     * resolve is rethrown as a RuntimeException and crashes the caller.
     */
    fun startActivityForName(activityName: String) {
        try {
            val c = Class.forName(activityName)
            startActivity(Intent(this, c))
        } catch (e: ClassNotFoundException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Same lookup as the overload above; a null bundle starts the activity without extras.
     */
    fun startActivityForName(activityName: String, bundle: Bundle?) {
        try {
            val c = Class.forName(activityName)
            val intent = Intent(this, c)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            startActivity(intent)
        } catch (e: ClassNotFoundException) {
            throw RuntimeException(e)
        }

    }

    /**
     * Logs the target activity name, then delegates with no extras.
     */
    fun openActivity(cls: Class<*>) {
        MyApplication.logger.e(this.javaClass.simpleName, "openActivity：：" + cls.simpleName)
        openActivity(cls, null)
    }

    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * The three click listeners route to the open hooks below, so subclasses change title bar
     * behaviour by overriding those hooks; the layout must contain these ids or the !! calls
     * throw.
     */
    open fun initTitleView() {
        titleBar = findViewById(R.id.title_bar)
        titleBarReturn = findViewById(R.id.title_bar_return)
        titleBarTitle = findViewById(R.id.title_bar_title)
        titleBarTitleSpinner = findViewById(R.id.title_bar_title_spinner)
        subTitleBarTitle = findViewById(R.id.sub_title_bar_title)
        titleBarMore = findViewById(R.id.title_bar_more)
        titleBarRedpoint = findViewById(R.id.title_bar_redpoint)
        titleBarShare = findViewById(R.id.title_bar_share)
        ly_content = findViewById(R.id.ly_content)
        contentLayout = findViewById(R.id.ly_content)
        titleBarReturn!!.setOnClickListener { v -> onClickedTopLeftButtton(v) }
        titleBarMore!!.setOnClickListener { v -> onClickTopRightText(v) }
        titleBarShare!!.setOnClickListener { v -> onClickTopShareImg(v) }
    }

    fun setTitleBarBg(soure: Int) {
        if (titleBar != null) {
            titleBar!!.setBackgroundResource(soure)
        }
    }

    fun setTitleBarBgColor(color: Int) {
        if (titleBar != null) {
            titleBar!!.setBackgroundColor(color)
        }
    }

    fun starActivity(cls: Class<*>) {
        startActivity(Intent(this, cls))
    }

    /**
     * Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params are
     * set explicitly and the background is cleared; each call appends another child and does not
     * remove earlier ones.
     */
    fun setContentLayout(resId: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (inflater != null) {
            lyContentView = inflater.inflate(resId, null)
            val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            lyContentView!!.setLayoutParams(params)
            lyContentView!!.setBackground(null)
            if (ly_content != null) {
                ly_content!!.addView(lyContentView)
            }
        }
    }

    /**
     * A resource id of 0 is treated as no image and leaves the current icon unchanged; the same
     * holds for setShareImage and setMoreImage.
     */
    fun setReturnImage(resId: Int) {
        if (resId != 0) {
            this.titleBarReturn!!.setImageResource(resId)
        }

    }

    fun setShareImage(resId: Int) {
        if (resId != 0) {
            this.titleBarShare!!.setImageResource(resId)
        }

    }

    fun setMoreImage(resId: Int) {
        if (resId != 0) {
            this.titleBarMore!!.setImageResource(resId)
        }
    }

    /**
     * Unlike the resId overload, the view keeps whatever layout params it already has.
     */
    fun setContentLayout(view: View) {
        if (ly_content != null) {
            ly_content!!.addView(view)
        }
    }

    fun getbtn_left(): View? {
        return titleBarReturn
    }

    /**
     * Because String is more specific than CharSequence, setTitle("...") resolves to this overload
     * and changes only the title bar text, not the window title.
     */
    fun setTitle(title: String) {
        if (titleBarTitle != null) {
            titleBarTitle!!.text = title
        }
    }

    /**
     * The show* helpers use GONE rather than INVISIBLE, so hidden views also give up their space
     * in the layout.
     */
    protected fun showReturnView(isShow: Boolean) {
        titleBarReturn!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showTitleSpinnerView(isShow: Boolean) {
        titleBarTitleSpinner!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showSubTitleView(isShow: Boolean) {
        subTitleBarTitle!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showMoreView(isShow: Boolean) {
        titleBarMore!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showRedpointView(isShow: Boolean) {
        titleBarRedpoint!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showShareView(isShow: Boolean) {
        titleBarShare!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showTitleView(isShow: Boolean) {
        titleBarTitle!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showHeadView(isShow: Boolean) {
        titleBar!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected fun showContenView(isShow: Boolean) {
        contentLayout!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Default back button behaviour closes the screen; subclasses override to intercept.
     */
    open fun onClickedTopLeftButtton(view: View) {
        finish()
    }

    open fun onClickTopRightText(view: View) {

    }

    open fun onClickTopShareImg(view: View) {

    }

    /**
     * Both overloads build the same MDDialog and differ only in the content operator: this one
     * passes initial text, the other an input type; the positive button calls back with
     * btMultiListenerYes.
     */
    fun showChangeNameDialog(title: String, hint: String, edittext: String, btMultiListenerYes: MDDialog.OnMultiClickListener) {
        MDDialog.Builder(this)
                .setContentView(R.layout.item_md_dialog)
                .setContentViewOperator(NameFieldWithText(edittext, hint, 32))
                .setTitle(title)
                .setPositiveButtonMultiListener(btMultiListenerYes).setWidthMaxDp(600)
                .setShowButtons(true)
                .create()
                .show()
    }

    fun showChangeNameDialog(title: String, hint: String, inputType: Int, btMultiListenerYes: MDDialog.OnMultiClickListener) {
        MDDialog.Builder(this)
                .setContentView(R.layout.item_md_dialog)
                .setContentViewOperator(NameFieldWithInputType(inputType, hint, 32))
                .setTitle(title)
                .setPositiveButtonMultiListener(btMultiListenerYes).setWidthMaxDp(600)
                .setShowButtons(true)
                .create()
                .show()
    }

    /**
     * Creates a HUD only when none exists and the activity is resumed; otherwise the call is
     * dropped, not deferred, so a call made while paused never shows a HUD. A shown HUD must be
     * dismissed with dismissHUMProgress before any show method can create another.
     */
    fun showHUDProgress() {
        if (hud == null && activityState == ACTIVITY_RESUME) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .show()
        }
    }

    /**
     * This is the only show variant that calls setCancellable(true).
     */
    fun showHUDProgress(message: String) {
        if (hud == null && activityState == ACTIVITY_RESUME) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(true)
                    .show()
        }

    }

    fun showHUDProgress(message: String, s: String) {
        if (hud == null && activityState == ACTIVITY_RESUME) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setDetailsLabel(s)
                    .show()
        }

    }

    /**
     * The passed view replaces the built-in spinner style.
     */
    fun showHUDProgress(imageView: View, message: String) {
        if (hud == null && activityState == ACTIVITY_RESUME) {
            hud = KProgressHUD.create(this)
                    .setCustomView(imageView)
                    .setLabel(message)
                    .show()
        }

    }

    fun showHUDProgress(color: Int, message: String) {
        if (hud == null && activityState == ACTIVITY_RESUME) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setBackgroundColor(color)
                    .setLabel(message)
                    .setAnimationSpeed(2)
                    .show()
        }

    }

    /**
     * PIE_DETERMINATE shows a filling pie; drive it with setHUMMAXProgressUpdata and then
     * setHUMProgressUpdata, for example max 200 and progress 50 fill a quarter.
     */
    fun showHUDProgressUpdata(message: String) {
        if (hud == null && activityState == ACTIVITY_RESUME) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                    .setLabel(message)
                    .show()
        }

    }


    fun showHUDProgressUpdata(message: String, s: String) {
        if (hud == null && activityState == ACTIVITY_RESUME) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                    .setLabel(message)
                    .setDetailsLabel(s)
                    .show()
        }
    }

    /**
     * Updates are ignored when no HUD exists or the activity is not resumed, as with the two
     * setters below.
     */
    fun setHUMMAXProgressUpdata(max: Int) {
        if (hud != null && activityState == ACTIVITY_RESUME) {
            hud!!.setMaxProgress(max)
        }
    }

    fun setHUMProgressUpdata(currentProgress: Int) {
        if (hud != null && activityState == ACTIVITY_RESUME) {
            hud!!.setProgress(currentProgress)
        }
    }

    fun setHUMLabel(label: String) {
        if (hud != null && activityState == ACTIVITY_RESUME) {
            hud!!.setLabel(label)
        }
    }

    /**
     * The HUD reference is cleared even if dismiss throws, so the next show call can create a new
     * HUD; onDestroy relies on this.
     */
    fun dismissHUMProgress() {
        if (hud == null) {
            return
        }
        try {
            hud!!.dismiss()
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }

        hud = null
    }

    /**
     * All three permission helpers use tag 1000; here the callback only shows toasts, and a denial
     * also opens the PermissionDenied explanation dialog.
     */
    fun checkPermissions(vararg permissions: PermissionEnum) {

        PermissionManager.with(this)
                .tag(1000)
                .permission(*permissions)
                .callback(object : PerimissionsCallback {
                    override fun onGranted(grantedList: ArrayList<PermissionEnum>) {
                        Toast.makeText(mContext, R.string.Permission_is_granted, Toast.LENGTH_SHORT).show()
                    }

                    override fun onDenied(deniedList: ArrayList<PermissionEnum>) {
                        Toast.makeText(mContext, R.string.Permission_denied, Toast.LENGTH_SHORT).show()
                        PermissionDenied(deniedList)
                    }

                })
                .checkAsk()

    }

    /**
     * Hands the grant and deny results straight to the caller's callback, with no toast or dialog.
     */
    fun checkPermissions(perimissionsCallback: PerimissionsCallback, vararg permissions: PermissionEnum) {

        PermissionManager.with(this)
                .tag(1000)
                .permission(*permissions)
                .callback(perimissionsCallback)
                .checkAsk()

    }

    /**
     * Same as the callback overload except that it ends with checkAskIgnoreDenied instead of
     * checkAsk.
     */
    open fun checkPermissionsIgnoreDenied(perimissionsCallback: PerimissionsCallback, vararg permissions: PermissionEnum) {

        PermissionManager.with(this)
                .tag(1000)
                .permission(*permissions)
                .callback(perimissionsCallback)
                .checkAskIgnoreDenied()

    }

    /**
     * Joins the denied names with commas and no trailing separator, for example three entries A,
     * B, C give "A,B,C", then formats them into the permission_explain text.
     */
    fun PermissionDenied(permissionsDenied: ArrayList<PermissionEnum>) {
        val builder = StringBuilder()
        for (i in permissionsDenied.indices) {
            if (i == permissionsDenied.size - 1) {
                builder.append(permissionsDenied[i].name_cn)
            } else {
                builder.append(permissionsDenied[i].name_cn)
                builder.append(",")
            }
        }

        if (mContext == null) {
            return
        }

        // The dialog is not cancelable, so the user must pick a button; the positive one opens
        // this application's system settings page through PerUtils.
        AlertDialog.Builder(mContext!!)
                .setMessage(String.format(mContext!!.resources.getString(R.string.permission_explain), builder.toString()))
                .setCancelable(false)
                .setPositiveButton(R.string.setting) { _, _ -> PerUtils.openApplicationSettings(mContext!!, MyApplication.myApplication.packageName) }
                .setNegativeButton(R.string.cancel) { _, _ -> Toast.makeText(mContext, R.string.Click_Cancel, Toast.LENGTH_SHORT).show() }
                .show()

    }

    override fun onStart() {
        super.onStart()
        // Each lifecycle override records its phase so the HUD helpers can test for
        // ACTIVITY_RESUME.
        activityState = ACTIVITY_START
        MyApplication.logger.d(this.javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        activityState = ACTIVITY_RESUME
        val name = this.javaClass.simpleName
        MyApplication.logger.d("class name:$name")
        // Screens in this list, matched by simple class name, skip both the token age check and
        // the service check.
        if (!"SplashActivity".equals(name) && !"LoginActivity".equals(name) && !"ForgetPhonePasswordActivity".equals(name) && !"ForgetEmailPasswordActivity".equals(name) && !"ResetPasswordActivity".equals(name) && !"MoreServerActivity".equals(name)) {
            // 90 * 60 * 1000 is 5,400,000 ms, so once more than 90 minutes have passed since
            // refreshTokenTime the app re-logs in; otherwise the service is started if it is not
            // already running.
            if (System.currentTimeMillis() - MyApplication.myApplication.refreshTokenTime > 90 * 60 * 1000) {
                MyApplication.myApplication.reLogin()
            } else {
                if (UsefullUtils.isServiceRunning(this, MyApplication.myApplication.packageName + ".SmartFireService")) {
                    MyApplication.logger.d("服务正在运行")
                } else {
                    MyApplication.logger.d("服务不在运行")
                    startCustomService()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        activityState = ACTIVITY_PAUSE
        MyApplication.logger.d(this.javaClass.simpleName)
    }

    override fun onStop() {
        super.onStop()
        activityState = ACTIVITY_STOP
        MyApplication.logger.d(this.javaClass.simpleName)
    }

    override fun onRestart() {
        super.onRestart()
        MyApplication.logger.d(this.javaClass.simpleName)
    }

    /**
     * The HUD is dismissed before super.onDestroy so its window closes while the activity is still
     * alive; the state is recorded afterwards.
     */
    override fun onDestroy() {
        dismissHUMProgress()
        super.onDestroy()
        activityState = ACTIVITY_DESTROY
        MyApplication.logger.d(this.javaClass.simpleName)
    }

    /**
     * Each call builds a new popup and overwrites the reference, so disHintPopupWind only
     * dismisses the most recent one.
     */
    fun showHintPopupWindow(view: View, strList: ArrayList<String>, clickList: List<View.OnClickListener>) {
        hintPopupWindow = HintPopupWindow(this, strList, clickList)
        hintPopupWindow!!.showPopupWindow(view)
    }

    fun disHintPopupWind() {
        if (hintPopupWindow != null) {
            hintPopupWindow!!.dismissPopupWindow()
        }
    }

    override fun finish() {
        super.finish()
    }

    /**
     * PermissionManager sees the result first, so its callbacks run before the superclass
     * handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PermissionManager.handleResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Target font scale applied by both getResources and attachBaseContext.
     */
    private val fontScale = 1f

    /**
     * When the system font scale differs from 1 by more than 0.01, resources come from a context
     * built with scale 1; for example a system scale of 1.3 still lays text out at 1.0.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = resources.configuration
        if (Math.abs(configuration.fontScale - fontScale) > 0.01f) {
            configuration.fontScale = fontScale
            val context = createConfigurationContext(configuration)
            return context.resources
        }
        return resources
    }

    /**
     * The outer catch covers Class.forName failing on the service name built from the package
     * name; the inner one covers startService itself.
     */
    private fun startCustomService() {
        try {
            val intent = Intent(this,
                    Class.forName(MyApplication.myApplication.packageName + ".SmartFireService"))
            try {
                startService(intent)
            } catch (e: Exception) {
                // refused (the app still counts as in the background): the next resume tries again
                MyApplication.logger.e(e)
            }

        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }

    }

    /**
     * 判断是否开启了GPS定位
     */
    val isOpenGps: Boolean
        get() {
            // Checks only the GPS provider, so this is false even when other location providers
            // are on.
            val mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    /**
     * 去手动开启GPS
     */
    fun openGps() {
        // Opens the system location settings screen, passing 1315 as the request code.
        val intent = Intent()
        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
        startActivityForResult(intent, 1315)
    }

    /**
     * The stored app language is applied by wrapping newBase through AppLanguageUtils before it
     * becomes the base context.
     */
    override fun attachBaseContext(newBase: Context?) {
        if(newBase==null)
            return
        val res = newBase.resources
        val config = res.configuration
        config.fontScale = fontScale

        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, AppLanguageUtils.getAppLanguage(newBase)))
    }

    private fun onLanguageChange() {
        // Re-applies the language that getSupportLanguage returns for the stored app language.
        AppLanguageUtils.changeAppLanguage(this, AppLanguageUtils.getSupportLanguage(AppLanguageUtils.getAppLanguage(this)))
    }

    /**
     * Phase values run from 1 to 6 in lifecycle order and are stored in activityState.
     */
    companion object {
        const val ACTIVITY_CREATE = 1
        const val ACTIVITY_START = 2
        const val ACTIVITY_RESUME = 3
        const val ACTIVITY_PAUSE = 4
        const val ACTIVITY_STOP = 5
        const val ACTIVITY_DESTROY = 6
    }

}
