/*
 * A Runnable singleton that hides MainActivity's progress indicator each time it runs.
 */
package com.calrezo.SmartFire.fragment

import com.calrezo.SmartFire.activity.MainActivity

/**
 * dismiss progress的runnable
 */

internal object  DismissProgressOnError : Runnable {
    override fun run() {
        MainActivity.dismissProgress()
    }
}
