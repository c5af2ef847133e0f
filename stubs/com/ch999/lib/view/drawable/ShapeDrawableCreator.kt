/* Stub of the view library's ShapeDrawableCreator: a filled rectangle with the given corner radii. */
package com.ch999.lib.view.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object ShapeDrawableCreator {
    @JvmStatic
    fun createRoundRect(radii: FloatArray, color: Int): Drawable = GradientDrawable().apply {
        cornerRadii = radii
        setColor(color)
    }
}
