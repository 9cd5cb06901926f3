/*
 * Shows a list of app languages, ticks the one saved under the "language" key of the "language"
 * shared preferences, and on a tap saves the new choice, applies its locale and restarts from
 * SplashActivity. onCreate binds the views, fills the rows with initMenuData and only then calls
 * initEven, which creates the adapter and the click handler. Because of that order, the first
 * initMenuData call finds no adapter yet and skips the refresh. switchLanguage writes the
 * preference, updates the resource configuration and the application language, starts the splash
 * screen in a cleared task, calls CloseActivityClass.exitClient and finishes.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView
import cn.iwgang.familiarrecyclerview.baservadapter.FamiliarEasyAdapter

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.model.MoreMenu
import com.calrezo.SmartFire.utils.AppLanguageUtils
import com.calrezo.SmartFire.widget.swipeback.CloseActivityClass
import com.jaeger.library.StatusBarUtil

import java.util.ArrayList
import java.util.Locale

class MoreLanguageActivity : BaseActivity() {

    private lateinit var titleBarTitle: TextView
    private lateinit var recyclerDevice: FamiliarRecyclerView
    private lateinit var titleBarShare: ImageView
    private lateinit var titleBarReturn: ImageView
    private lateinit var titleBar: FrameLayout


    //列表集合
    private lateinit var moreMenuList: MutableList<MoreMenu>
    //列表适配器
    private var mAdapter: FamiliarEasyAdapter<MoreMenu>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_more_menu)

        // Falls back to "default" when nothing has been saved yet, which ticks the first row in
        // initMenuData.
        val language = getSharedPreferences("language", Activity.MODE_PRIVATE).getString("language", "default")

        titleBarTitle = findViewById(R.id.title_bar_title)
        recyclerDevice = findViewById(R.id.recycler_device)
        titleBarShare = findViewById(R.id.title_bar_share)
        titleBarReturn = findViewById(R.id.title_bar_return)
        titleBar = findViewById(R.id.title_bar)

        showHeadView(true)

        moreMenuList = ArrayList()
        // Must run before initEven, because the adapter is built over this already filled list.
        initMenuData(language!!)

        initEven()
    }

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }

    /**
     * 初始化列表数据
     */
    private fun initMenuData(language: String) {
        moreMenuList.clear()
        // Each known code ticks one row; for example, "zh_CN" builds default, 中文 and English rows
        // with only 中文 checked.
        when (language) {
            "default" -> {
                moreMenuList.add(MoreMenu(getString(R.string.more_language_default), "", true))
                moreMenuList.add(MoreMenu("中文", "", false))
                moreMenuList.add(MoreMenu("English", "", false))
            }
            "zh_CN" -> {
                moreMenuList.add(MoreMenu(getString(R.string.more_language_default), "", false))
                moreMenuList.add(MoreMenu("中文", "", true))
                moreMenuList.add(MoreMenu("English", "", false))
            }
            "en" -> {
                moreMenuList.add(MoreMenu(getString(R.string.more_language_default), "", false))
                moreMenuList.add(MoreMenu("中文", "", false))
                moreMenuList.add(MoreMenu("English", "", true))
            }

            else -> {
                // Any other saved value, such as "ru" or "fr" from the click handler, builds only
                // two rows and ticks English.
                moreMenuList.add(MoreMenu("中文", "", false))
                moreMenuList.add(MoreMenu("English", "", true))
            }
        }
        try {
            // On the call from onCreate the adapter does not exist yet, so this returns early and
            // the adapter later reads the filled list.
            if (mAdapter == null) return
            mAdapter!!.notifyDataSetChanged()
        }catch (e:Exception) {
            MyApplication.logger.e(e)
        }

    }

    private fun initEven() {
        titleBarShare.setVisibility(View.GONE)
        titleBarTitle.text = getString(R.string.more_language)
        titleBar.setBackgroundColor(resources.getColor(R.color.white))

        // The adapter holds the same moreMenuList instance, so the clear and add calls in
        // initMenuData show up after notifyDataSetChanged.
        mAdapter = object : FamiliarEasyAdapter<MoreMenu>(this, R.layout.item_more_menu, moreMenuList) {
            override fun onBindViewHolder(holder: FamiliarEasyAdapter.ViewHolder, position: Int) {
                val menu = moreMenuList[position]
                val ima_Right = holder.findView<ImageView>(R.id.image_arrow_right)
                val tv_Left = holder.findView<TextView>(R.id.tv_Left)
                val tv_Right = holder.findView<TextView>(R.id.tv_Right)
                tv_Left.text = menu.leftText
                tv_Right.text = menu.rightText
                // Every row gets the check icon; only its visibility from isVRightImage marks the
                // selected row.
                ima_Right.setImageResource(R.drawable.common_check_icon_selected)
                ima_Right.visibility = if (menu.isVRightImage) View.VISIBLE else View.GONE
            }
        }
        recyclerDevice.adapter = mAdapter
        // Maps a row position to a language code; any position not listed falls back to "default".
        recyclerDevice.setOnItemClickListener { parent, view, position ->
            when (position) {
                0 -> switchLanguage("default")
                1 -> switchLanguage("zh_CN")
                2 -> switchLanguage("en")
                3 -> switchLanguage("ru")
                4 -> switchLanguage("fr")
                else -> switchLanguage("default")
            }
        }


    }

    protected fun switchLanguage(language: String) {
        val config = Configuration()
        // "default" restores the locale kept on MyApplication. Other codes are looked up through
        // AppLanguageUtils.getLocaleByLanguage, whose result is asserted non-null and also set as
        // the JVM default locale.
        if ("default" == language) {
            config.locale = MyApplication.myApplication.defaultLocale
        } else {
            val locale = AppLanguageUtils.getLocaleByLanguage(language)!!
            Locale.setDefault(locale)
            config.locale = locale
        }

        // Saved asynchronously with apply() under the same file and key that onCreate reads, so
        // the chosen row is ticked the next time this screen opens.
        val sharedPreferences = MyApplication.myApplication.getSharedPreferences("language", Activity.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("language", language)
        editor.apply()

        val resources = resources
        val dm = resources.displayMetrics
        // Pushes the new locale into this activity's Resources before
        // AppLanguageUtils.changeAppLanguage is applied to the application context.
        resources.updateConfiguration(config, dm)

        AppLanguageUtils.changeAppLanguage(MyApplication.myApplication, language)


        val intent = Intent(this@MoreLanguageActivity, SplashActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears the existing task before SplashActivity starts,
        // so no screen built with the old locale is returned to.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        CloseActivityClass.exitClient()
        finish()
    }

}
