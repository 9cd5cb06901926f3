package com.calrezo.SmartFire

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.calrezo.SmartFire.activity.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test helper: the Me tab of MainActivity after a sign-in, its rows and the dialogs its screens open. */
object MeTab {

    /** signs in with [account], opens MainActivity and selects its Me tab */
    fun open(account: String = Cloud.PHONE): MainActivity {
        Cloud.signIn(account)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.rbt_me).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** taps [view] of [from] and builds the screen of class [cls] that it starts */
    fun <T : Activity> tap(from: Activity, view: Int, cls: Class<T>): T {
        Thread.sleep(500) // UsefullUtils.judgeClick ignores a second tap on the same id within 500 ms
        while (shadowOf(from).nextStartedActivity != null) continue
        from.findViewById<View>(view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** types [text] into the name field of the latest dialog (edit0) when given, then taps its button [label] */
    fun answerDialog(label: Int, text: String? = null) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        text?.let { root.findViewById<EditText>(R.id.edit0).setText(it) }
        val wanted = dialog.context.getString(label)
        find(root) { it is Button && it.text.toString() == wanted }!!.performClick()
        Cloud.idleUntil { true }
    }

    /** the first view under [view] that [test] accepts */
    fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        return null
    }
}
