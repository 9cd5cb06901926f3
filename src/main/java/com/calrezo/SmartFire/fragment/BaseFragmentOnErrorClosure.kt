package com.calrezo.SmartFire.fragment

import com.calrezo.SmartFire.activity.MainActivity

/**
 * dismiss progress的runnable
 */

internal object  BaseFragmentOnErrorClosure : Runnable {
    override fun run() {
        MainActivity.dismissProgress()
    }
}
