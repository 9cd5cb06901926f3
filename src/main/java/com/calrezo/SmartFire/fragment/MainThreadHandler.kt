/*
 * A Handler bound to the caller's Looper; handleMessage matches no msg.what values, so messages
 * have no effect.
 */
package com.calrezo.SmartFire.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Handler
 */

internal class MainThreadHandler (looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
        }
    }
}
