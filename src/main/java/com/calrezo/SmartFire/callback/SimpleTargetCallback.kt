/*
 * Glide target that delivers an icon to a view and optionally caches it in DrawableIconUtils under
 * its URL. The result is applied only while the view's tag under R.drawable.icon_me_head still
 * equals the URL, so a view re-tagged for another URL keeps its newer image. ImageViews get the
 * drawable as their image, optionally made circular; other views get it as their background.
 */
package com.calrezo.SmartFire.callback

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R
import com.calrezo.SmartFire.utils.DrawableIconUtils
import com.calrezo.SmartFire.utils.UsefullUtils

class SimpleTargetCallback<T>(private val view: View?, private val imgUrl: String, private val needSave: Boolean, private val round: Boolean) : SimpleTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The raw drawable is cached even when no view is given or the tag no longer matches.
        if (needSave) DrawableIconUtils.instance.putDrawableIcon(imgUrl, resource)
        if (view == null) return
        if (view.getTag(R.drawable.icon_me_head) != null && view.getTag(R.drawable.icon_me_head) == imgUrl) {
            if (view is ImageView) {
                view.clearColorFilter()
                if (round) {
                    val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(MyApplication.myApplication.resources, UsefullUtils.drawableToBitmap(resource))
                    roundedBitmapDrawable.isCircular = true
                    view.setImageDrawable(roundedBitmapDrawable)
                    // With round set, the circular version replaces the raw one cached above, so
                    // later cache hits for this URL are already round.
                    if (needSave) DrawableIconUtils.instance.putDrawableIcon(imgUrl, roundedBitmapDrawable)
                } else {
                    view.setImageDrawable(resource)
                }
            } else {
                // Non-ImageViews get no rounding and no color-filter reset.
                view.background = resource
            }
        } else {
            MyApplication.logger.i("重新给view设置过图标了")
        }

    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A failed URL first drops any cached entry; with round and needSave set, the circular
        // error image is then cached under that URL instead.
        DrawableIconUtils.instance.removeDrawableIcon(imgUrl)
        // As in onResourceReady, the error image goes only to a view that still expects this URL.
        if (errorDrawable != null && view != null && view.getTag(R.drawable.icon_me_head) == imgUrl) {
            if (view is ImageView) {
                if (round) {
                    val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(MyApplication.myApplication.resources, UsefullUtils.drawableToBitmap(errorDrawable))
                    roundedBitmapDrawable.isCircular = true
                    view.setImageDrawable(roundedBitmapDrawable)
                    if (needSave) DrawableIconUtils.instance.putDrawableIcon(imgUrl, roundedBitmapDrawable)
                } else {
                    view.setImageDrawable(errorDrawable)
                }
            } else {
                view.background = errorDrawable
            }
        }

    }
}
