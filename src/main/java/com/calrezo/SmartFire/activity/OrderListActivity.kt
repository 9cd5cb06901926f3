/*
 * Shows the user's pay orders as a paged list fetched from the server, loading more as the list
 * scrolls and opening a detail screen when a row is tapped. onCreate sets up the adapter in
 * initData and then asks for the first page of 10, while onLoadMore asks for the next page using
 * the current list size as the offset. Each successful response appends parsed orders to
 * myPayOrders, which the adapter reads directly, and then refreshes the list on the UI thread.
 * Rows are bound through one shared ViewHolder object that is re-pointed at each row's views
 * before it is filled.
 */
package com.calrezo.SmartFire.activity

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView
import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView
import cn.iwgang.familiarrecyclerview.baservadapter.FamiliarEasyAdapter

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.http.HttpManage
import com.calrezo.SmartFire.model.MyPayOrder
import com.calrezo.SmartFire.utils.UsefullUtils
import com.calrezo.SmartFire.widget.recyclerview.CustomLoadMoreView
import com.jaeger.library.StatusBarUtil

import org.apache.http.Header
import org.json.JSONObject

class OrderListActivity : BaseActivity(), FamiliarRefreshRecyclerView.OnLoadMoreListener,
        FamiliarRecyclerView.OnItemClickListener {
    /**
     * Lazy lookup, so it must first be read after setContentLayout; onCreate calls initData, the
     * first reader, only after setting the layout.
     */
    private val recyclerOrderList: FamiliarRefreshRecyclerView by lazy { findViewById(R.id.recycler_order_list) as FamiliarRefreshRecyclerView }
    private val customLoadMoreView by lazy { CustomLoadMoreView(this) }
    /**
     * Backing list shared by the adapter and the network callback; it only grows, and its size is
     * the paging offset.
     */
    private val myPayOrders = ArrayList<MyPayOrder>()
    private var adapter:FamiliarEasyAdapter<MyPayOrder>? = null
    override fun setStatusBar() {
        StatusBarUtil.setColor(this, resources.getColor(R.color.main_bg), 50)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_order_list)
        showHeadView(true)
        showReturnView(true)
        showTitleView(true)
        val txtOrderCheck = getString(R.string.txt_order_check)
        setTitle(txtOrderCheck)
        initData()
        showHUDProgress()
        // First page: offset 0, limit 10, no filters. The HUD shown just before is dismissed by
        // either callback of the request.
        getOrderList(null, null, null, null, 0, 10)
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

    override fun onLoadMore() {
        // Offset equals the number of orders loaded so far; for example, after two full pages of
        // 10 the request uses offset 20.
        getOrderList(null, null, null, null, myPayOrders.size, 10)
    }

    override fun onItemClick(familiarRecyclerView: FamiliarRecyclerView?, view: View?, position: Int) {
        // Ignores positions outside the list, such as a click that arrives after the data changed.
        if (position>=0&&position<myPayOrders.size){
            val payOrder = myPayOrders[position]
            val bundle = Bundle()
            bundle.putString("payId", payOrder.payId)
            // The whole order is passed as a JSON string, along with its payId, so the detail
            // screen gets the data without fetching it again.
            bundle.putString("payment_json", UsefullUtils.getJSONStr(payOrder))
            openActivity(OrderDetailsActivity::class.java,bundle)
        }
    }

    fun initData() {
        adapter = object : FamiliarEasyAdapter<MyPayOrder>(this, R.layout.item_order,
                myPayOrders){
            override fun onBindViewHolder(holder: FamiliarEasyAdapter.ViewHolder, position: Int) {
                // This is a single object, not a per-row holder, so its fields hold only the views
                // of the row being bound in this call.
                val viewHolder = OrderListActivity.ViewHolder
                viewHolder.init(holder)
                if (myPayOrders.size>position&&position>=0){
                    val myPayOrder = myPayOrders[position]
                    if (myPayOrder!=null){
                        viewHolder.txtConsumeAmount!!.text = myPayOrder.payment
                        // For a paymentContent value other than 1, 2 or 3, contentType stays empty
                        // and the image is not set here, so the text shows only the time line.
                        var contentType = ""
                        val paymentContent = myPayOrder.paymentContent
                        // paymentContent: 1 SMS, 2 phone, 3 email reminder
                        if (paymentContent==1){
                            viewHolder.imgConsumeType!!.setImageResource(R.drawable.icon_consume_check_sms)
                            contentType = MyApplication.getMyApplication().getString(R.string.txt_sms_remind_buy)
                        }else if (paymentContent==2){
                            viewHolder.imgConsumeType!!.setImageResource(R.drawable.icon_consume_check_phone)
                            contentType = MyApplication.getMyApplication().getString(R.string.txt_phone_remind_buy)
                        }else if (paymentContent==3){
                            viewHolder.imgConsumeType!!.setImageResource(R.drawable.icon_consume_check_email)
                            contentType = MyApplication.getMyApplication().getString(R.string.txt_email_remind_buy)
                        }
                        // status: 1 waiting for payment, 2 paid, 3 timed out, 5/7 refund, 10 cancelled
                        val status = myPayOrder.status
                        // Paid orders fall back through the timestamps: paymentTime, then payTime
                        // if that is empty, then registrationTime if payTime is empty too. Each
                        // later assignment overwrites the text set just before it.
                        if (status==2){
                            viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.paymentTime+
                                    "\t"+MyApplication.getMyApplication().getString(R.string.txt_order_payed))
                            if (TextUtils.isEmpty(myPayOrder.paymentTime)){
                                viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.payTime+
                                        "\t"+MyApplication.getMyApplication().getString(R.string.txt_order_payed))

                                if (TextUtils.isEmpty(myPayOrder.payTime)){
                                    viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.registrationTime+
                                            "\t"+MyApplication.getMyApplication().getString(R.string.txt_order_payed))

                                }

                            }

                        }else if (status==1){
                            viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.registrationTime+
                                    "\t"+MyApplication.getMyApplication().getString(R.string.txt_order_wait_pay))
                        }else if(status==3){
                            viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.registrationTime+
                                    "\t"+MyApplication.getMyApplication().getString(R.string.txt_order_time_out))
                        }else if (status==7||status==5){
                            viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.registrationTime+
                                    "\t"+MyApplication.getMyApplication().getString(R.string.txt_order_refund))
                        }else if (status==10){
                            viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.registrationTime+
                                    "\t"+MyApplication.getMyApplication().getString(R.string.txt_order_cancel))
                        }else{
                            // Any status not listed above shows only the registration time
                            // followed by a tab, with no status label.
                            viewHolder.txtConsumeContent!!.text = getContentSpannableString(contentType,myPayOrder.registrationTime+
                                    "\t")
                        }
                    }
                }
            }

        }
        // Pull-to-refresh is turned off below, so new data only comes from the initial request and
        // from load-more.
        recyclerOrderList.setAdapter(adapter)
        recyclerOrderList.setLoadMoreView(customLoadMoreView)
        recyclerOrderList.setPullRefreshEnabled(false)
        recyclerOrderList.setLoadMoreEnabled(true)
        recyclerOrderList.setOnLoadMoreListener(this)
        recyclerOrderList.setOnItemClickListener(this)
    }

    /**
     * Filter arguments are passed to the server as given; every caller in this class passes null,
     * and offset/limit select the page.
     */
    private fun getOrderList(status:Int?,paymentType:Int?,paymentContent:Int?,payment:Float?,offset:Int,limit:Int){
        HttpManage.getHttpManage().getPayOrderList(MyApplication.getMyApplication(),status,paymentType,paymentContent,payment,offset,limit,
                object : HttpManage.ResultCallback<String>(){
                    override fun onSuccess(code: Int, response: String?) {
                        dismissHUMProgress()
                        MyApplication.getLogger().d("code:"+code+"\t"+"response:"+response)
                        // size and failed decide whether the footer reports the end of the list
                        // once parsing is done.
                        var size = 0
                        var failed = false
                        try {

                        val jsonObject = JSONObject(response)
                        // This checks the code field inside the JSON body; any other value counts
                        // as a failed page.
                        if (jsonObject.getInt("code")==200){
                            val jsonData = jsonObject.getJSONObject("data")
                            val jsonArray = jsonData.getJSONArray("list")
                            size= jsonArray.length()
                            for (i in 0 until size){
                                // A null parse result throws here, and the catch marks the page
                                // failed; orders added earlier in the same loop stay in the list.
                                myPayOrders.add(UsefullUtils.getModelFromJSONStr<MyPayOrder>(jsonArray.getString(i),MyPayOrder::class.java)!!)
                            }
                        } else failed = true
                    } catch (e: Exception) {
                        MyApplication.getLogger().e(e)
                        failed = true
                    }
                        runOnUiThread {
                            // a page that failed is no end of the list: the next load-more asks again
                            customLoadMoreView.setNoMoreData(size==0 && !failed)
                            recyclerOrderList.loadMoreComplete()
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    // The footer's no-more-data state is left as it was, so a later load-more asks
                    // again. Only the loading state is ended.
                    override fun onError(headers: Array<out Header>?, error: HttpManage.Error?) {
                        dismissHUMProgress()
                        recyclerOrderList.loadMoreComplete()
                        error?.let { MyApplication.getLogger().e("errCode:"+it.code) }
                    }
                })

    }
    /**
     * Builds "title, newline, time" and applies the font_size_6 pixel size only to the time part.
     * For example, a 3-character title and a 10-character time give a 14-character text, with the
     * span covering 4 to 14. With an empty title the whole text is the time and gets the span.
     */
    private fun getContentSpannableString(title:String?,dataTime:String):SpannableString{
        val text = if (!TextUtils.isEmpty(title)) title + "\n" + dataTime else dataTime
        val spannableString = SpannableString(text)
        val absoluteSizeSpan = AbsoluteSizeSpan(MyApplication.getMyApplication().resources.getDimensionPixelSize(R.dimen.font_size_6))
        spannableString.setSpan(absoluteSizeSpan, text.length - dataTime.length, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return spannableString
    }

    /**
     * Holds the three views of the row being bound; init must run before the fields are read, as
     * onBindViewHolder does.
     */
    private object ViewHolder {

        var imgConsumeType: ImageView? = null
        var txtConsumeContent: TextView? = null
        var txtConsumeAmount: TextView? = null

        fun init(view: FamiliarEasyAdapter.ViewHolder) {
            // The casts allow null, but onBindViewHolder dereferences these fields with !!, so a
            // row layout without one of these IDs throws when it is bound.
            imgConsumeType = view.findView(R.id.img_consume_type) as ImageView?
            txtConsumeContent = view.findView(R.id.txt_consume_content) as TextView?
            txtConsumeAmount = view.findView(R.id.txt_consume_amount) as TextView?
        }
    }


}
