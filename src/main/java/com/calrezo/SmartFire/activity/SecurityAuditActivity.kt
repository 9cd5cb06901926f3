/*
 * Shows a paged list of operation-log entries (IP address, summary, time) fetched from the server.
 * onCreate requests the first ten rows, and each time scrolling comes to rest a scroll listener
 * requests the next ten, starting at the current list size. GetOperationLogListCallback parses
 * each response, appends the rows to operationLogList and stores the server's count. initData then
 * hands the list to MyAdapter and clears the busy state. The mLoading flag is shared by the
 * listener and the callback, and while it stays true no further page is requested.
 */
package com.calrezo.SmartFire.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.OperationLog
import com.calrezo.SmartFire.utils.ToastUtil
import com.calrezo.SmartFire.utils.UsefullUtils
import com.jaeger.library.StatusBarUtil
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import java.lang.ref.WeakReference

import org.apache.http.Header
import org.json.JSONObject

class SecurityAuditActivity : BaseActivity() {

    private val titleLeft by lazy { findViewById<TextView>(R.id.txt_name) }
    private val titleRight by lazy { findViewById<TextView>(R.id.txt_right) }
    private val swipeMenuRecyclerView: SwipeMenuRecyclerView
            by lazy { findViewById<SwipeMenuRecyclerView>(R.id.recycler_view) }
    /**
     * Assigned in onCreate; initData uses it each time a page arrives.
     */
    private lateinit var myAdapter: SecurityAuditActivity.MyAdapter
    /**
     * One callback instance is reused for every page request, so all pages feed the same list.
     */
    private lateinit var getOperationLogListCallback: HttpManage.ResultCallback<String>
    private val operationLogList: ArrayList<OperationLog> = ArrayList()
    /**
     * Total row count reported by the latest response. It stays -1 until a response carries one,
     * so the listener's "all loaded" check cannot match an empty list: -1 is never equal to size
     * 0.
     */
    private var count = -1
    /**
     * True while a page request is outstanding. It is set before each request and cleared by
     * initData or by the error paths in the callback.
     */
    private var mLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_organization_mana)
        showHeadView(true)
        setTitle(getString(R.string.txt_security_audit))
        titleLeft.visibility = View.VISIBLE
        titleRight.visibility = View.VISIBLE
        titleLeft.setText(R.string.title_ip_address)
        titleRight.setText(R.string.title_operation_log)

        getOperationLogListCallback = GetOperationLogListCallback(this@SecurityAuditActivity)
        // the first page is on its way: a scroll meanwhile asks for no second copy of it
        mLoading = true
        // Offset 0 and page size 10.
        HttpManage.getHttpManage().getSecurityAuditList(
            MyApplication.getMyApplication(),
            0,
            10,
            getOperationLogListCallback
        )
        swipeMenuRecyclerView.layoutManager = LinearLayoutManager(this@SecurityAuditActivity)
        myAdapter = SecurityAuditActivity.MyAdapter(this@SecurityAuditActivity)
        swipeMenuRecyclerView.adapter = myAdapter

        // Load the next page once scrolling stops, unless everything is already loaded
        swipeMenuRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reacts only when scrolling has settled and no request is pending, so repeated
                // idle events do not send duplicate requests.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mLoading) {
                    // Example: with count 23 and 23 rows loaded, nothing is requested. With 20
                    // rows loaded, the request below asks for offset 20 and size 10.
                    if (count == operationLogList.size) return
                    mLoading = true
                    // The progress indicator is shown only for later pages; the first load in
                    // onCreate shows none.
                    showHUDProgress()
                    HttpManage.getHttpManage().getSecurityAuditList(
                        MyApplication.getMyApplication(),
                        operationLogList.size,
                        10,
                        getOperationLogListCallback
                    )
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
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
     * Runs after a successful page. It hides progress, lets the listener load again, and re-passes
     * the same list object so the adapter redraws every row, including the newly appended ones.
     */
    private fun initData() {
        dismissHUMProgress()
        mLoading = false
        myAdapter.notifyDataSetChanged(operationLogList)
    }

    /**
     * Holds the activity weakly so a pending request does not keep a closed screen alive; every
     * access goes through get().
     */
    private class GetOperationLogListCallback internal constructor(securityAuditActivity: SecurityAuditActivity) :
        HttpManage.ResultCallback<String>() {
        private val securityAuditActivity =
            WeakReference<SecurityAuditActivity>(securityAuditActivity)

        /**
         * Shows the HTTP failure as a toast and hides the progress indicator. Any exception thrown
         * inside this block is logged and swallowed.
         */
        override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
            try {
                val tip = UsefullUtils.httpErrCodeToString(error!!.getCode())
                MyApplication.getLogger()
                    .d("Code:" + error.getCode() + (tip))
                ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(error.getCode()))
                securityAuditActivity.get()!!.dismissHUMProgress()
                // the next scroll asks for the page again
                securityAuditActivity.get()!!.mLoading = false
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
            }
        }

        /**
         * Expects a JSON body whose "code" is 200 and whose "data" object may carry "count" and a
         * "list" array. Rows are appended and never replace earlier pages, so offsets taken from
         * the list size stay in step with the server. A body without "code" is ignored.
         */
        override fun onSuccess(code: Int, response: String?) {
            MyApplication.getLogger().d("code:$code\tresponse:$response")
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("code")) {
                    val serCode = jsonObject.getInt("code")
                    if (serCode == 200) {
                        val dataObject = jsonObject.getJSONObject("data")
                        if (dataObject.has("count")) {
                            // Overwritten by each page, so the listener always compares against
                            // the latest figure.
                            securityAuditActivity.get()!!.count = dataObject.getInt("count")
                        }
                        if (dataObject.has("list")) {
                            val dataArray = dataObject.getJSONArray("list")
                            val listCount = dataArray.length()
                            var model: OperationLog?
                            var dataStr: String
                            for (i in 0 until listCount) {
                                // Each element is read as a string and converted into an
                                // OperationLog, then appended in server order.
                                dataStr = dataArray.getString(i)
                                model =
                                    UsefullUtils.getModelFromJSONStr(dataStr, OperationLog::class.java)
                                securityAuditActivity.get()!!.operationLogList.add(model!!)
                            }
                        }
                        securityAuditActivity.get()!!.initData()
                    } else {
                        // The server rejected the request: its code is shown as a toast and the
                        // loading flag is released, so a later scroll retries the same offset.
                        ToastUtil.shortErrTips(UsefullUtils.httpErrCodeToString(serCode))
                        securityAuditActivity.get()!!.dismissHUMProgress()
                        securityAuditActivity.get()!!.mLoading = false
                    }
                }
            } catch (e: Exception) {
                MyApplication.getLogger().e(e)
                securityAuditActivity.get()?.dismissHUMProgress()
                securityAuditActivity.get()?.mLoading = false
            }
        }
    }

    /**
     * Renders each OperationLog into an item row. It keeps a reference to the list it is given,
     * not a copy.
     */
    private class MyAdapter internal constructor(context: Context) :
        RecyclerView.Adapter<MyAdapter.ViewHolder>() {
        private val mInflater: LayoutInflater
        /**
         * Null until the first page arrives; getItemCount reports 0 until then.
         */
        private var mDataList: List<OperationLog>? = null

        init {
            mInflater = LayoutInflater.from(context)
        }


        override fun getItemCount(): Int {
            return mDataList?.size ?: 0
        }

        /**
         * Replaces the backing list, then redraws all rows through the base method.
         */
        fun notifyDataSetChanged(dataList: List<OperationLog>) {
            mDataList = dataList
            super.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.ViewHolder {
            val view: View =
                mInflater.inflate(R.layout.item_operation_log, parent, false)
            return MyAdapter.ViewHolder(view)
        }

        /**
         * mDataList is set by the time rows are bound, because getItemCount returns 0 before that.
         */
        override fun onBindViewHolder(holder: MyAdapter.ViewHolder, pos: Int) {
            val model = mDataList!![pos]
            holder.txtIpAddress.text = model.operatorIp
            holder.txtOperationContent.text = model.logSummary
            holder.txtCreateTime.text = model.registrationTime
        }

        /**
         * Looks up the three text views once per inflated row; rebinding reuses them.
         */
        class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val txtIpAddress: TextView
            val txtOperationContent: TextView
            val txtCreateTime: TextView

            init {
                txtIpAddress = itemView.findViewById<View>(R.id.txt_ip_address) as TextView
                txtOperationContent = itemView.findViewById<View>(R.id.txt_operation_content) as TextView
                txtCreateTime = itemView.findViewById<View>(R.id.txt_create_time) as TextView
            }
        }
    }

}
