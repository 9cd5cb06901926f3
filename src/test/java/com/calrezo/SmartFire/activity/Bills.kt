package com.calrezo.SmartFire.activity

import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.http.HttpManage
import org.json.JSONObject

/** Test helpers of the payment screens: HttpManage calls answered by the cloud stand-in, and a paid pay check. */
internal object Bills {
    private val app get() = MyApplication.myApplication

    fun count(): Int = Cloud.answer { HttpManage.httpManage.getPayOrderList(app, null, null, null, null, 0, 1, it) }
            .getJSONObject("data").getInt("count")

    fun newestOrder(): JSONObject = Cloud.answer { HttpManage.httpManage.getPayOrderList(app, null, null, null, null, 0, 1, it) }
            .getJSONObject("data").getJSONArray("list").getJSONObject(0)

    fun order(payId: String): JSONObject = Cloud.answer { HttpManage.httpManage.getPayOrderStatus(app, payId, it) }.getJSONObject("data")

    /** a new unpaid order of the first plan, paid by [paymentType]; gives back the order as the stand-in lists it */
    fun newOrder(paymentType: Int): JSONObject {
        val plan = Cloud.answer { HttpManage.httpManage.getPayPlayListInfo(app, it) }.getJSONArray("data").getJSONObject(0)
        val payId = Cloud.answer { HttpManage.httpManage.createPayOrder(app, paymentType, plan.getInt("playType"),
                plan.getDouble("price").toFloat(), "", "", it) }.getJSONObject("data").getString("payId")
        return order(payId)
    }

    /** Billing can't be had and its stand-in answers unpaid. Only here, in test code, [block] runs with HttpManage
     *  pointed at a small server that answers [order]'s status (/api/pay/orderStatus) as 2, paid. */
    fun paid(order: JSONObject, block: () -> Unit) = Cloud.withServer({ path ->
        if (path != "/api/pay/orderStatus") 404 to ""
        else 200 to JSONObject().put("code", 200).put("msg", "ok").put("data", JSONObject(order.toString()).put("status", 2)).toString()
    }, block)
}
