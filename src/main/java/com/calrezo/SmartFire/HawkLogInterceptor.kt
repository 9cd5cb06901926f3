/*
 * Sends every Hawk log message to the app logger at info level.
 */
package com.calrezo.SmartFire

import com.orhanobut.hawk.LogInterceptor

object HawkLogInterceptor : LogInterceptor {

    override fun onLog(message: String) {
        MyApplication.logger.i(message)
    }
}
