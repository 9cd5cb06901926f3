/*
 * Keeps an in-memory map from image address to Drawable, shared through one companion instance.
 * Entries stay until removed explicitly, with no size limit or eviction.
 */
package com.calrezo.SmartFire.utils

import android.graphics.drawable.Drawable

/**
 * 按图片地址缓存Drawable
 */
class DrawableIconUtils private constructor() {
    /**
     * Created in init, so the non-null assertions below hold.
     */
    private var imageCache: HashMap<String?, Drawable>? = null

    /**
     * A null address or drawable is ignored, and an existing address is overwritten.
     */
    fun putDrawableIcon(imgUrl: String?, drawable: Drawable?) {
        if (imgUrl == null) {
            return
        }
        if (drawable == null) {
            return
        }
        imageCache!![imgUrl] = drawable
    }

    fun getDrawableIcon(imgUrl: String?): Drawable? {
        if (imgUrl == null) {
            return null
        }
        if (imageCache!!.containsKey(imgUrl)) {
            return imageCache!![imgUrl]
        }
        return null
    }

    fun removeDrawableIcon(imgUrl: String?) {
        if (imgUrl == null) {
            return
        }
        imageCache!!.remove(imgUrl)
    }

    companion object {
        val instance = DrawableIconUtils()
    }

    init {
        imageCache = HashMap()
    }
}
