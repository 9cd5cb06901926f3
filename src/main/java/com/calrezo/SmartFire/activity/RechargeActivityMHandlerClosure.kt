package com.calrezo.SmartFire.activity

import android.os.Handler
import android.os.Message

class RechargeActivityMHandlerClosure internal constructor() : Handler() {

    override fun handleMessage(msg: Message) {
        // 不处理任何消息
    }
}
