/*
 * The pay SDK starts this activity with its result intent: onCreate and onNewIntent both hand the
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp. onResp acts only on pay
 * responses, passing errCode to the callback held in the companion object, then clearing it and
 * finishing. Because that callback is static, setWxPayCallback must be called before the payment
 * returns, and each callback gets at most one result.
 */
package com.calrezo.SmartFire.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.callback.WXPayCallback
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果页：把支付结果交给 RechargeActivity 设置的回调
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent, so getIntent returns the latest result rather than the one the
        // activity was created with.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            MyApplication.logger.d("wx pay errCode:" + resp.errCode)
            callback?.onResp(resp.errCode)
            callback = null
            finish()
        }
    }

    companion object {
        private var callback: WXPayCallback? = null

        @JvmStatic
        fun setWxPayCallback(wxPayCallback: WXPayCallback) {
            callback = wxPayCallback
        }
    }
}
