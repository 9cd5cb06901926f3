/*
 * Lets the user choose a timezone from a searchable list that is indexed by letter and loaded from
 * a bundled JSON asset, then sends the choice to the server. onCreate wires up the back button and
 * the search box, then initData fills allTimezones once and copies it into timezones, which
 * initAdapter hands to a PingyinAdapter. Every edit of the search text filters allTimezones into
 * timezones and rebuilds the adapter. Tapping a row calls changeTimezone, which shows a progress
 * HUD and posts the value. On either outcome it hides the HUD and closes the screen; only success
 * stores the value in the application.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.adapter.PingyinAdapter
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.LocalTimezone
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.widget.wavesidebar.WaveSideBar
import com.jaeger.library.StatusBarUtil
import org.apache.http.Header
import org.json.JSONArray
import java.io.BufferedReader
import java.io.InputStreamReader

class TimezoneSettingActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener, TextWatcher {

    /**
     * Reassigned on every initAdapter call, so the side bar listener set in the same call reads
     * the keyMapList of the newest instance.
     */
    private lateinit var adapter: PingyinAdapter<LocalTimezone>
    private val title_bar: View by lazy { findViewById<View>(R.id.title_bar) }
    private val title_bar_return: View by lazy { findViewById<View>(R.id.title_bar_return) }
    private val title_bar_title: TextView by lazy { findViewById<TextView>(R.id.title_bar_title) }

    private val edit_device_search: EditText by lazy { findViewById<EditText>(R.id.edit_device_search) }
    private val lv_content: ExpandableListView by lazy { findViewById<ExpandableListView>(R.id.lv_content) }
    private val side_bar: WaveSideBar by lazy { findViewById<WaveSideBar>(R.id.side_bar) }
    /**
     * Full parsed list, filled only by initData. filterData always starts from it, so entries
     * removed by one search come back when the search is widened.
     */
    private val allTimezones: ArrayList<LocalTimezone> by lazy { ArrayList<LocalTimezone>() }
    /**
     * The list backing the adapter; updateGridView clears and refills it in place.
     */
    private val timezones: ArrayList<LocalTimezone> by lazy { ArrayList<LocalTimezone>() }
    /**
     * Side bar letters, compared case-insensitively against the adapter's group keys; a letter
     * with no matching group selects nothing.
     */
    private val DEFAULT_INDEX_ITEMS = arrayOf(
        "@",
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
        "#"
    )

    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg),50)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timezone_setting)
        // The click listener closes the screen, and the touch listener gives press feedback by
        // shrinking the button.
        title_bar_return.setOnClickListener(this)
        title_bar_return.setOnTouchListener(this)
        edit_device_search.addTextChangedListener(this)
        // initData must run first so that timezones already holds entries when the adapter is
        // built.
        initData()
        initAdapter()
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

    override fun initTitleView() {
    }

    override fun onClick(v: View?) {
        // Clicks are ignored when UsefullUtils.judgeClick rejects the view id.
        if (v == null || !UsefullUtils.judgeClick(v.id)) return
        when (v.id) {
            R.id.title_bar_return -> finish()
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null || event == null) return false
        when (event.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // CANCEL resets the scale as UP does, so a touch that slides off the button does
                // not leave it shrunk.
                v.scaleX = 1f
                v.scaleY = 1f
            }
            MotionEvent.ACTION_DOWN -> {
                v.scaleX = 0.95f
                v.scaleY = 0.95f
            }
        }
        // Returning false leaves the event unconsumed, so onClick still fires after ACTION_UP.
        return false
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val filterStr = edit_device_search.text.toString()
        // Trimming makes a query like " tok " match the same entries as "tok".
        filterData(filterStr.trim())
    }

    private fun initData() {
        // Reads the asset line by line into one string, dropping newlines, which JSON parsing
        // tolerates. Any read error is logged and yields an empty string.
        val tz = try {
            val sb = StringBuilder()
            val input = assets.open("TimeZone.json")
            val reader = BufferedReader(InputStreamReader(input))
            var line: String? = null
            reader.use {
                while ((reader.readLine().also { line = it }) != null) {
                    sb.append(line)
                }
            }
            sb.toString()
        } catch (e: Exception) {
            MyApplication.logger.e(e)
            ""
        }
        // With no text, both lists stay empty and the list shows no rows.
        if (TextUtils.isEmpty(tz)) return

        try {
            // Each element is taken as a string and parsed into a LocalTimezone, and null results
            // are skipped. An exception stops the loop, but entries added before it are kept.
            val jsonArray = JSONArray(tz)
            for (i in 0 until jsonArray.length()) {
                UsefullUtils.getModelFromJSONStr(jsonArray.getString(i), LocalTimezone::class.java)?.let { time ->
                    allTimezones.add(time)
                }
            }
        } catch (e: Exception) {
            MyApplication.logger.e(e)
        }
        // Runs even after a parse failure, so timezones mirrors whatever was parsed.
        timezones.addAll(allTimezones)
    }

    private fun initAdapter() {
        lv_content.setGroupIndicator(null)
        adapter = object : PingyinAdapter<LocalTimezone>(lv_content, timezones, R.layout.common_item_country) {
            override fun getItemName(t: LocalTimezone): String {
                // Uses the Chinese name when UsefullUtils.isZh reports a Chinese context, and the
                // English name otherwise.
                return if (UsefullUtils.isZh(this@TimezoneSettingActivity))
                    t.timeZoneName_zh
                else
                    t.timeZoneName_en
            }

            override fun getViewHolder(t: LocalTimezone): ViewHolder {

                // The holder is also the row's click listener, so a tap reaches onClick with this
                // holder's item.
                return object : ViewHolder(t), View.OnClickListener {

                    var tv_name: TextView ?= null

                    override fun getHolder(view: View): PingyinAdapter<LocalTimezone>.ViewHolder {
                        tv_name = view.findViewById(R.id.tv_name)
                        view.setOnClickListener(this)
                        return this
                    }

                    override fun show() {
                        if (UsefullUtils.isZh(this@TimezoneSettingActivity)) {
                            // Row text is the localized name, a space, then timeZoneValue.
                            tv_name!!.text = "${item!!.timeZoneName_zh} ${item!!.timeZoneValue}"
                        } else {
                            tv_name!!.text = "${item!!.timeZoneName_en} ${item!!.timeZoneValue}"
                        }
                    }

                    override fun onClick(v: View) {
                        MyApplication.logger.d(item!!.timeZoneValue)
                        changeTimezone(item)
                    }
                }
            }

            override fun onItemClick(t: LocalTimezone?, view: View?, position: Int) {
            }

        }
        adapter.expandGroup()
        side_bar.setIndexItems(*DEFAULT_INDEX_ITEMS)
        side_bar.maxOffset = 100
        side_bar.position = 0
        side_bar.isLazyRespond = false
        // Scans every group key and upper-cases both sides, so "a" from the side bar selects group
        // "A".
        side_bar.setOnSelectIndexItemListener { index ->
            for (i in 0 until adapter.keyMapList.types.size) {
                if (index.toUpperCase() == (adapter.keyMapList.types[i] as String).toUpperCase()) {
                    lv_content.setSelectedGroup(i)
                }
            }
        }
    }

    fun changeTimezone(timezone: LocalTimezone?) {
        timezone ?: return
        // Removes every "GMT" occurrence; for example, "GMT+08:00" becomes "+08:00". This stripped
        // value is both sent and stored.
        val timezoneValue = timezone.timeZoneValue.replace("GMT", "")
        HttpManage.httpManage.modifyUserTimezone(this, timezoneValue, object : HttpManage.ResultCallback<String>(){
            override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                if (error == null)
                    MyApplication.logger.e("get user info fail")
                else
                    MyApplication.logger.e("get user info fail code:${error.code}\tmessage:${error.msg}")
                // On failure the timezone is not stored; the user sees an error toast and the
                // screen still closes.
                runOnUiThread {
                    dismissHUMProgress()
                    ToastUtil.shortErrTips(getString(R.string.tips_set_timezone_fail))
                    finish()
                }
            }
            override fun onSuccess(code: Int, response: String?) {
                MyApplication.logger.e("code:${code}\tresponse:${response}")
                // The application timezone changes only after the server reports success.
                MyApplication.myApplication.setTimezone(timezoneValue)
                runOnUiThread {
                    dismissHUMProgress()
                    finish()
                }
            }
        })
        showHUDProgress()
    }

    /**
     * An empty filter restores the full list. Chinese names use a case-sensitive substring match,
     * while English names are lowercased on both sides, so "tok" matches "Tokyo". The language is
     * checked again for every entry.
     */
    private fun filterData(filterStr: String) {
        val filterDateList = ArrayList<LocalTimezone>()
        val list = ArrayList<LocalTimezone>()
        list.addAll(allTimezones)
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(allTimezones)
        } else {
            for (timezone in list) {
                if (UsefullUtils.isZh(this)) {
                    val name = timezone.timeZoneName_zh
                    if (name.contains(filterStr)) {
                        filterDateList.add(timezone)
                    }
                } else {
                    val name = timezone.timeZoneName_en
                    if (name.toLowerCase().contains(filterStr.toLowerCase())) {
                        filterDateList.add(timezone)
                    }
                }
            }
        }

        updateGridView(filterDateList)
    }

    /**
     * Rebuilds the whole adapter and reconfigures the side bar instead of notifying the existing
     * adapter. filterData always passes a non-null list.
     */
    fun updateGridView(list: List<LocalTimezone>?) {
        timezones.clear()
        timezones.addAll(list!!)
        initAdapter()
    }
}
