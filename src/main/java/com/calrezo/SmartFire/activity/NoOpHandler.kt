/*
 * Handler bound to the creating thread's looper that discards every message.
 */
package com.calrezo.SmartFire.activity

import android.os.Handler
import android.os.Message

class NoOpHandler internal constructor() : Handler() {

    override fun handleMessage(msg: Message) {
        // 不处理任何消息
    }
}
