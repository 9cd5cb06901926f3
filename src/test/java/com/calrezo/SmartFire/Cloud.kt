package com.calrezo.SmartFire

import android.os.Looper
import com.calrezo.SmartFire.activity.MainActivity
import com.calrezo.SmartFire.activity.SplashActivity
import com.calrezo.SmartFire.utils.UsefullUtils
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helper: the app against the cloud stand-in that stubs/run.sh starts (the host setting points at it). */
object Cloud {
    const val PHONE = "13800000000"
    const val EMAIL = "demo@example.com"
    const val PASSWORD = "123456"

    /** runs the main looper until [done] holds (answers from the stand-in come in on other threads) */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** signs in as the app does on a later start: the policy accepted and a stored account, through SplashActivity */
    fun signIn(account: String = PHONE, password: String = PASSWORD) {
        UsefullUtils.saveSetting(MyApplication.myApplication, "privacy_policy", "on")
        Hawk.put(if (account.contains("@")) "email" else "phone", account)
        Hawk.put("password", password)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        idleUntil { MyApplication.myApplication.role != 0 }
    }
}
