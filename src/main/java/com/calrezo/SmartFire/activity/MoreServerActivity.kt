/*
 * Lets the user choose between the China and Europe servers, ticks the current one taken from
 * MyApplication.myApplication.sever, and on a tap switches server and restarts from
 * SplashActivity. The views are looked up lazily. onCreate fills the list with initMenuData before
 * initEvent creates the adapter and the click handler. switchServer stores the server and starts
 * the splash screen in a cleared task. It then drops the MQTT alarm and message subscriptions, the
 * saved password, the push registration and the cached user fields, calls
 * CloseActivityClass.exitClient, stops the service and finishes.
 */
package com.calrezo.SmartFire.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView
import cn.iwgang.familiarrecyclerview.baservadapter.FamiliarEasyAdapter

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.emq.net.MQTTManager
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.MoreMenu
import com.calrezo.SmartFire.utils.EMQUtils
import com.calrezo.SmartFire.widget.swipeback.CloseActivityClass
import com.jaeger.library.StatusBarUtil
import com.orhanobut.hawk.Hawk

import java.util.ArrayList

class MoreServerActivity : BaseActivity() {

    /**
     * Each view is found on first access, so none may be touched before setContentLayout runs in
     * onCreate.
     */
    private val titleBarTitle: TextView by lazy { findViewById(R.id.title_bar_title) as TextView }
    private val recyclerDevice: FamiliarRecyclerView by lazy { findViewById(R.id.recycler_device) as FamiliarRecyclerView }
    private val titleBarShare: ImageView by lazy { findViewById(R.id.title_bar_share) as ImageView }
    private val titleBarReturn: ImageView by lazy { findViewById(R.id.title_bar_return) as ImageView }
    private val titleBar: View by lazy { findViewById(R.id.title_bar) }

    //列表集合
    private lateinit var moreMenuList: MutableList<MoreMenu>
    //列表适配器
    private var mAdapter: FamiliarEasyAdapter<MoreMenu>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_more_menu)
        showHeadView(true)

        moreMenuList = ArrayList()
        // Must come before initEvent, because the adapter is created over the list filled here.
        initMenuData(MyApplication.myApplication.sever)

        initEvent()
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

    /**
     * 初始化列表数据
     */
    private fun initMenuData(server: String) {
        moreMenuList.clear()
        // Only "europe" and "china" add rows; any other value leaves the list empty, so no server
        // is offered or ticked.
        when (server) {
            "europe" -> {
                moreMenuList.add(MoreMenu(getString(R.string.txt_server_china), "", false))
                moreMenuList.add(MoreMenu(getString(R.string.txt_server_europe), "", true))
            }
            "china" -> {
                moreMenuList.add(MoreMenu(getString(R.string.txt_server_china), "", true))
                moreMenuList.add(MoreMenu(getString(R.string.txt_server_europe), "", false))
            }
        }
        try {
            // Refreshes the rows when the adapter exists. On the first call from onCreate it does
            // not, so the thrown exception is caught and logged.
            mAdapter!!.notifyDataSetChanged()
        }catch (e: Exception) {
            MyApplication.logger.e(e)
        }

    }

    private fun initEvent() {
        titleBarShare.setVisibility(View.GONE)
        titleBarTitle.text = getString(R.string.txt_server_choose)
        titleBar.setBackgroundColor(resources.getColor(R.color.white))

        mAdapter = object : FamiliarEasyAdapter<MoreMenu>(this, R.layout.item_more_menu, moreMenuList) {
            override fun onBindViewHolder(holder: FamiliarEasyAdapter.ViewHolder, position: Int) {
                val menu = moreMenuList[position]
                val ima_Right = holder.findView<ImageView>(R.id.image_arrow_right)
                val tv_Left = holder.findView<TextView>(R.id.tv_Left)
                val tv_Right = holder.findView<TextView>(R.id.tv_Right)
                tv_Left.text = menu.leftText
                tv_Right.text = menu.rightText
                // Every row gets the check icon; only its visibility from isVRightImage marks the
                // current server.
                ima_Right.setImageResource(R.drawable.common_check_icon_selected)
                ima_Right.visibility = if (menu.isVRightImage) View.VISIBLE else View.GONE
            }
        }
        recyclerDevice.adapter = mAdapter
        // Positions 0 and 1 follow the row order built in initMenuData; taps on any other position
        // do nothing.
        recyclerDevice.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> switchServer("china")
                1 -> switchServer("europe")
            }
        }
    }

    private fun switchServer(server: String) {
        MyApplication.myApplication.setServer(server)

        // CLEAR_TASK together with NEW_TASK clears the existing task before SplashActivity starts.
        val intent = Intent(this@MoreServerActivity, SplashActivity::class.java).apply {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)

        // The client is looked up by the id from EMQUtils.generateId; if none is returned, no
        // unsubscribe happens.
        val client = MQTTManager.getInstance().getClient(EMQUtils.generateId())
        if (client != null) {
            MQTTManager.getInstance().unsubscribe(client, EMQUtils.getTopicAlarm())
            MQTTManager.getInstance().unsubscribe(client, EMQUtils.getTopicMessage())
        }
        // The saved password and the cached customer fields are emptied, so no account data from
        // the previous server stays in them.
        Hawk.delete("password")
        HttpManage.getHttpManage().unRegisterTpush()
        MyApplication.myApplication.customerUserId = ""
        MyApplication.myApplication.customersUserAttribute = ""
        MyApplication.myApplication.phoneNum = ""
        MyApplication.myApplication.email = ""
        CloseActivityClass.exitClient()

        try {
            // The service class is resolved by name from the package name plus
            // ".SmartFireService"; if that lookup or stopService throws, the error is only logged
            // and finish still runs.
            val userService = Intent(this@MoreServerActivity, Class.forName(MyApplication.myApplication.packageName + ".SmartFireService"))
            stopService(userService)
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }

        finish()
    }
}
