/*
 * Hosts the four-tab main screen: the bottom RadioGroup calls setSelect, which keeps one lazily
 * created fragment per tab and swaps them in a single transaction by hiding every created tab and
 * then adding or showing the chosen one. A companion object holds a weak reference to the live
 * activity, set in onCreate and cleared in onDestroy. Other code uses it to toggle the bottom bar,
 * show progress or dialogs, share a QR code and read the current fragment, and each such call does
 * nothing or returns null or "" when no activity is alive. The back key goes first to the visible
 * tab; if that tab does not consume it, the task is sent to the background. On creation the
 * activity also stores a persistent phone id on the application and asks for location, network and
 * storage permissions.
 */
package com.calrezo.SmartFire.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.fragment.HomeFragment
import com.calrezo.SmartFire.fragment.MapFragment
import com.calrezo.SmartFire.fragment.MeFragment
import com.calrezo.SmartFire.fragment.RecordFragment
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.utils.permission.PermissionEnum
import com.calrezo.SmartFire.widget.dialog.MDDialog
import com.jaeger.library.StatusBarUtil
import com.kevin.crop.UCrop
import java.lang.ref.WeakReference

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private val rgpHomeSelector by lazy { findViewById<RadioGroup>(R.id.rgp_home_selector) }
    private val mainContainer by lazy { findViewById<FrameLayout>(R.id.container) }
    private val bottomLine by lazy {
        findViewById<View>(R.id.bottom_line)
    }
    private val bgAddDevice by lazy {
        findViewById<View>(R.id.bg_add_devices)
    }
    private val imgAdd by lazy {
        findViewById<ImageView>(R.id.img_add)
    }
    /**
     * Index of the visible tab: 0 home, 1 map, 2 me, 3 record. onKeyDown reads it to decide which
     * fragment gets the back key.
     */
    private var selectTab = 0
    private var homeFragment: HomeFragment? = null
    private var mapFragment: MapFragment? = null
    private var recordFragment: RecordFragment? = null
    private var meFragment: MeFragment? = null
    /**
     * Set by every branch of setSelect; onActivityResult and the companion's getCurrentFrag read
     * it.
     */
    internal var currentFrag: Fragment? = null


    companion object {
        /**
         * The reference is weak so that static access does not keep a finished activity in memory;
         * onDestroy also sets it to null.
         */
        internal var instance: WeakReference<MainActivity>? = null
        fun getInstance() = instance?.get()


        /**
         * Hides the selector, the divider line and the add-button background together, and
         * showBottom restores all three. Both skip silently when no activity is alive.
         */
        fun hidenBottom() {
            instance?.get()?.let {
                it.rgpHomeSelector.visibility = View.GONE
                it.bottomLine.visibility = View.GONE
                it.bgAddDevice.visibility = View.GONE
            }
        }

        fun showBottom() {
            instance?.get()?.let {
                it.rgpHomeSelector.visibility = View.VISIBLE
                it.bottomLine.visibility = View.VISIBLE
                it.bgAddDevice.visibility = View.VISIBLE
            }
        }

        fun showChangeName(title: String, hint: String, edittext: String, btMultiListenerYes: MDDialog.OnMultiClickListener) {
            instance?.get()?.showChangeNameDialog(title, hint, edittext, btMultiListenerYes)
        }

        fun showProgress() {
            instance?.get()?.let {
                // Because let is inline, this return leaves showProgress itself, so no HUD is
                // shown on a destroyed activity.
                if (it.activityState == ACTIVITY_DESTROY) {

                    MyApplication.logger.d("activity is destroyed")
                    return
                }
                it.showHUDProgress()
            }

        }

        fun showProgress(msg: String) {
            instance?.get()?.let {
                if (it.activityState == ACTIVITY_DESTROY) {
                    MyApplication.logger.d("activity is destroyed")
                    return
                }
                // An empty message falls back to the default HUD with no text.
                if (TextUtils.isEmpty(msg)) {
                    it.showHUDProgress()
                } else {
                    it.showHUDProgress(msg)
                }
            }
        }

        fun dismissProgress() {
            instance?.get()?.dismissHUMProgress()
        }

        fun shareDevice(code: String) {
            instance?.get()?.let {
                val packageName = it.packageName
                // The logo placed in the QR image depends on the running package id. Any id other
                // than the one listed gets the default logo, and 800 is passed along with it to
                // showImgQRCode.
                val bitmap = when (packageName) {
                    "com.allazo.SmartFire" -> BitmapFactory.decodeResource(it.resources, R.drawable.icon_allazo_logo)
                    else -> BitmapFactory.decodeResource(it.resources, R.drawable.icon_smartfire_logo)
                }
                UsefullUtils.showImgQRCode(it, code, bitmap, 800)
            }

        }

        fun getCurrentFrag(): Fragment? = instance?.get()?.currentFrag

        fun getString(id: Int): String {
            // Returns "" rather than null when no activity is alive, so callers always get a
            // String.
            return instance?.get()?.getString(id) ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_main)
        instance = WeakReference(this)
        showHeadView(false)
        rgpHomeSelector.setOnCheckedChangeListener(this)
        imgAdd.setOnClickListener(this)
        if (savedInstanceState != null) {
            // the tabs that the system restored are put away: setSelect adds them afresh
            val restored = supportFragmentManager.beginTransaction()
            supportFragmentManager.fragments.filter { it.id == R.id.container }.forEach { restored.remove(it) }
            // commitNow applies the removals at once, before setSelect(0) builds its own
            // transaction below.
            restored.commitNow()
        }
        // After a restore the tab fields are null again, so the screen always restarts on the home
        // tab with fresh fragments.
        setSelect(0)
        // Runs on every creation, so the application's phoneId is filled in before any fragment
        // needs it.
        getPhoneSign()
        checkPermissionsIgnoreDenied(LocationPermissionCallback(this), PermissionEnum.ACCESS_COARSE_LOCATION, PermissionEnum.ACCESS_FINE_LOCATION
                , PermissionEnum.ACCESS_NETWORK_STATE, PermissionEnum.WRITE_EXTERNAL_STORAGE)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, MyApplication.myApplication.resources
                .getColor(R.color.main_bg), 50)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A crop result reaches MeFragment here only if the me tab is the one on screen; in every
        // case it is also passed on to super.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (currentFrag is MeFragment) {
                (currentFrag as MeFragment).onActivityResult(requestCode, resultCode, data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {
        if (view == null) {
            return
        }
        if (!UsefullUtils.judgeClick(R.layout.activity_main)) {
            return
        }
        when (view.id) {
            R.id.img_add -> {
                openActivity(AddDeviceActivity::class.java)
            }
        }
    }

    /**
     * A back press is first offered to the visible tab's goBack, which returns true when the tab
     * handled it internally. Tab 2 (me) has no such check and goes straight to moving the task
     * back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectTab == 1 && mapFragment != null) {
                // Map 情况下的返回
                if (mapFragment!!.goBack()) {
                    MyApplication.logger.d("mapFragment 回退")
                    return true
                }
            }
            if (selectTab == 0 && homeFragment != null) {
                // 首页返回
                if (homeFragment!!.goBack()) {
                    MyApplication.logger.d("homeFragment 回退")
                    return true
                }
            }
            if (selectTab == 3 && recordFragment != null) {
                // 记录页返回
                if (recordFragment!!.goBack()) {
                    MyApplication.logger.d("recordFragment 回退")
                    return true
                }
            }
            // Instead of finishing, the task goes to the background, so the activity and its
            // fragments stay alive. With false, this only happens when this activity is the root
            // of its task.
            moveTaskToBack(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbt_home -> setSelect(0)
            R.id.rbt_map -> setSelect(1)
            // Tab indices do not follow button order: record is 3 and me is 2, matching the
            // branches in setSelect and onKeyDown.
            R.id.rbt_record -> setSelect(3)
            R.id.rbt_me -> setSelect(2)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // On release of back, the soft keyboard is hidden and focus is cleared. Returning true
        // keeps the up event from going further, while the down event has already reached
        // onKeyDown.
        if (event.action == KeyEvent.ACTION_UP) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                val v: View? = currentFocus //先隐藏键盘
                if (v != null) {
                    val inputMethodManager: InputMethodManager = v.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
                    v.clearFocus()
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * 切换到第 i 个标签页
     *
     */
    private fun setSelect(i: Int) {
        // Fragments are created on first visit and reused afterwards, so each tab keeps its state
        // while hidden. Any exception while building or committing the transaction is logged and
        // swallowed.
        try {
            val beginTransaction = supportFragmentManager.beginTransaction()
            hideFragment(beginTransaction)
            selectTab = i
            when (i) {
                0 -> {
                    if (homeFragment == null) {
                        homeFragment = HomeFragment()
                        // A new tab inherits tokenSetted as true if any tab created earlier
                        // already has it set.
                        homeFragment?.tokenSetted = getTokenSetting()
                        currentFrag = homeFragment
                        beginTransaction.add(R.id.container, homeFragment!!)
                    } else {
                        currentFrag = homeFragment
                        beginTransaction.show(homeFragment!!)
                    }
                }
                1 -> {
                    if (mapFragment == null) {
                        mapFragment = MapFragment()
                        mapFragment?.tokenSetted = getTokenSetting()
                        currentFrag = mapFragment
                        beginTransaction.add(R.id.container, mapFragment!!)
                    } else {
                        currentFrag = mapFragment
                        beginTransaction.show(mapFragment!!)
                    }
                }
                2 -> {
                    if (meFragment == null) {
                        meFragment = MeFragment()
                        currentFrag = meFragment
                        beginTransaction.add(R.id.container, meFragment!!)
                    } else {
                        currentFrag = meFragment
                        beginTransaction.show(meFragment!!)
                    }
                }
                3 -> {
                    if (recordFragment == null) {
                        recordFragment = RecordFragment()
                        recordFragment?.tokenSetted = getTokenSetting()
                        currentFrag = recordFragment
                        beginTransaction.add(R.id.container, recordFragment!!)
                    } else {
                        currentFrag = recordFragment
                        beginTransaction.show(recordFragment!!)
                    }
                }
            }
            // commit is asynchronous, so the switch of fragments happens after this method
            // returns.
            beginTransaction.commit()
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }
    }

    /**
     * Returns true if any created home, map or record tab has tokenSetted true; MeFragment is
     * never consulted. With no tab created yet, as for the very first home tab, it returns false.
     */
    private fun getTokenSetting(): Boolean {
        var hasToken = false
        if (homeFragment?.tokenSetted == true) {
            hasToken = true
        }
        if (mapFragment?.tokenSetted == true) {
            hasToken = true
        }
        if (recordFragment?.tokenSetted == true) {
            hasToken = true
        }
        return hasToken
    }

    /**
     * 隐藏所有的fragment
     *
     * @param beginTransaction
     */
    private fun hideFragment(beginTransaction: FragmentTransaction) {
        // Hides every created tab, including the one about to be shown. Transaction operations run
        // in order, so the later show in setSelect makes that tab visible again.
        if (homeFragment != null) {
            beginTransaction.hide(homeFragment!!)
        }
        if (mapFragment != null) {
            beginTransaction.hide(mapFragment!!)
        }
        if (meFragment != null) {
            beginTransaction.hide(meFragment!!)
        }
        if (recordFragment != null) {
            beginTransaction.hide(recordFragment!!)
        }
    }

    fun getPhoneSign() {
        val uuid: String = getUUID()
        MyApplication.myApplication.apply {
            // The stored id is prefixed, e.g. an id of "123456789012342" becomes
            // "Hid123456789012342".
            phoneId = "Hid$uuid"
        }
    }

    /**
     * Reads the id saved in the private "uuid" preferences and creates and saves one only when it
     * is missing or empty, so the same value comes back on later launches.
     */
    fun getUUID(): String {
        var uuid = ""
        val uuiInfo: SharedPreferences? = getSharedPreferences("uuid", MODE_PRIVATE)
        uuid = uuiInfo?.getString("uuid", "") ?: ""
        if (TextUtils.isEmpty(uuid)) {
            // The current millisecond time is joined to a whole number from 0 to 99 with no
            // padding. For example, 1234567890123 and 0.425 give "1234567890123" + "42", so the
            // length of the id varies.
            uuid = System.currentTimeMillis().toString() + (Math.random() * 100).toInt()
            uuiInfo?.edit()?.putString("uuid", uuid)?.commit()
        }
        return uuid
    }
}
