/*
 * Robolectric tests of the language screen, whose rows 0, 1 and 2 store default, zh_CN and en
 * under the language key of the language preferences. ticked lists the rows whose tick image is
 * visible. The first test follows Chinese from the tap through the restart at the splash screen
 * with a cleared task to the screens that read in Chinese, then switches back to English. The
 * second checks that each row stores its value and is the only row ticked when the screen opens
 * again. The JVM default locale is captured when the test object is made and put back after each
 * test, so a chosen language does not carry into other tests.
 */
package com.calrezo.SmartFire.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrezo.SmartFire.Cloud
import com.calrezo.SmartFire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MoreLanguageActivityTest {
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /** the rows whose tick shows */
    private fun ticked(list: RecyclerView) = (0 until list.childCount)
            .filter { list.getChildAt(it).findViewById<View>(R.id.image_arrow_right).visibility == View.VISIBLE }

    private fun title(screen: Activity) = screen.findViewById<TextView>(R.id.title_bar_title).text.toString()

    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /** the language screen, opened from [setting]'s row */
    private fun languagesFrom(setting: SettingActivity): MoreLanguageActivity {
        setting.findViewById<View>(R.id.btn_more_languages).performClick()
        return Robolectric.buildActivity(MoreLanguageActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
    }

    @Test
    fun chineseIsStoredAndTheRestartedAppCarriesIt() {
        Cloud.signIn()
        val setting = settings()
        val more = languagesFrom(setting)
        val list = more.findViewById<RecyclerView>(R.id.recycler_device)
        // With nothing chosen yet, only row 0, the default, is ticked.
        assertEquals(listOf(0), ticked(list))
        list.getChildAt(1).performClick()

        assertEquals("zh_CN", more.getSharedPreferences("language", Activity.MODE_PRIVATE).getString("language", null))
        val restart = shadowOf(more).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The restart clears the task, so no screen opened earlier survives the language change.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue("the others are closed", setting.isFinishing && more.isFinishing)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        assertEquals("zh", splash.resources.configuration.locales[0].language)
        // Built only up to create and then destroyed: the locale check needs no more of its
        // lifecycle.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).create()
        assertEquals("zh", main.get().resources.configuration.locales[0].language)
        main.destroy()

        // the screens now read in Chinese; choosing English brings the English text back
        val chinese = settings()
        assertEquals("设置", title(chinese))
        val again = languagesFrom(chinese)
        assertEquals("语言", title(again))
        // Row 2 is English; the splash screen is built again so the choice takes effect before the
        // settings title is read.
        again.findViewById<RecyclerView>(R.id.recycler_device).getChildAt(2).performClick()
        Robolectric.buildActivity(SplashActivity::class.java, shadowOf(again).nextStartedActivity).setup()
        assertEquals("Settings", title(settings()))
    }

    @Test
    fun eachRowStoresItsLanguageAndIsTickedNextTime() {
        // Each round starts from the previous round's choice, so the tick must move each time: en,
        // then default, then zh_CN.
        for ((row, language) in listOf(2 to "en", 0 to "default", 1 to "zh_CN")) {
            val more = Robolectric.buildActivity(MoreLanguageActivity::class.java).setup().get()
            more.findViewById<RecyclerView>(R.id.recycler_device).getChildAt(row).performClick()
            assertEquals(language, more.getSharedPreferences("language", Activity.MODE_PRIVATE).getString("language", null))
            val next = Robolectric.buildActivity(MoreLanguageActivity::class.java).setup().get()
            assertEquals(listOf(row), ticked(next.findViewById(R.id.recycler_device)))
        }
    }
}
