/*
 * A text view whose background becomes a rounded shape, and the radius setters change only that
 * shape's corners.
 */
package com.ch999.jiujibase.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view on a rounded background of the colour its layout gives. */
class RoundButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    /**
     * The shape is built after the superclass constructor has applied the layout's background, so
     * it copies a plain colour background; any other kind of background gives transparent.
     */
    private val shape = GradientRoundDrawable().apply {
        setColor((background as? ColorDrawable)?.color ?: Color.TRANSPARENT)
    }

    init {
        background = shape
    }

    fun setRadius(radius: Int) = shape.setRadius(radius, radius, radius, radius)

    fun setCornerRadii(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) =
        shape.setRadius(topLeft, topRight, bottomRight, bottomLeft)
}
