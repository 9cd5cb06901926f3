/*
 * Subclasses give only the layout; margin, gravity and cancelability are set through chained
 * setters. onStart sizes the window from these values: screen width minus the margin on both
 * sides, height wrapping the content, placed at the chosen gravity.
 */
package com.calrezo.SmartFire.dialogFragment

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 对话框基类：子类给出布局，可设置左右边距(dp)、位置和能否取消
 */
abstract class BaseDialogFragment : DialogFragment() {

    private var mMargin = 0
    private var layoutGravity = Gravity.CENTER

    abstract fun getDialogLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getDialogLayout(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // Without a dialog window, sizing is skipped.
        val window = dialog?.window ?: return
        // mMargin is in dp: 16 on a density-3 screen is 48 px, so a 1080 px wide screen gives a
        // 984 px window.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mMargin.toFloat(), resources.displayMetrics).toInt()
        val params = window.attributes
        params.gravity = layoutGravity
        params.width = resources.displayMetrics.widthPixels - 2 * margin
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    fun setmMargin(margin: Int): BaseDialogFragment {
        mMargin = margin
        return this
    }

    fun setLayoutGravity(gravity: Int): BaseDialogFragment {
        layoutGravity = gravity
        return this
    }

    fun setmCancelAble(cancelAble: Boolean): BaseDialogFragment {
        isCancelable = cancelAble
        return this
    }

    fun show(manager: FragmentManager) {
        // The tag is the concrete subclass's simple name.
        show(manager, javaClass.simpleName)
    }
}
