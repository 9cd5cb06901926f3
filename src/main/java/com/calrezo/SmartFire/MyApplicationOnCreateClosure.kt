package com.calrezo.SmartFire

import com.orhanobut.hawk.LogInterceptor

object MyApplicationOnCreateClosure : LogInterceptor {

    override fun onLog(message: String) {
        MyApplication.logger.i(message)
    }
}
