/*
 * Keeps a process-wide list of weak references to activities so that exitClient can finish each
 * registered activity that is still reachable. add registers an activity and remove drops its
 * first matching entry, while the weak references let a destroyed activity be collected even if
 * remove is never called.
 */
package com.calrezo.SmartFire.widget.swipeback

import android.app.Activity

import java.lang.ref.WeakReference
import java.util.ArrayList

object CloseActivityClass {
    private val activityList = ArrayList<WeakReference<Activity>>()
    fun exitClient() {
        while (activityList.size > 0) {
            try {
                val weakReference = activityList.removeAt(0)
                // Entries whose activity has already been collected are removed and skipped.
                val activity = weakReference.get() ?: continue
                activity.finish()
            } catch (e: Exception) {
            }
        }
    }

    //加入到Activity容器中
    fun add(activity: Activity) {
        activityList.add(WeakReference(activity))
    }

    //容器中删除该Activity
    fun remove(activity: Activity?) {
        val size = activityList.size
        for (i in 0 until size) {
            if (activity == activityList[i].get()) {
                activityList.removeAt(i)
                return
            }
        }
    }
}
