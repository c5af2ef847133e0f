package com.ch999.jiujibase.view

import android.graphics.drawable.GradientDrawable

/** A rectangle with its own radius on each corner, filled with one colour or a left-to-right gradient. */
class GradientRoundDrawable : GradientDrawable() {
    fun setRadius(topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
        cornerRadii = floatArrayOf(
            topLeft.toFloat(), topLeft.toFloat(), topRight.toFloat(), topRight.toFloat(),
            bottomRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat(), bottomLeft.toFloat()
        )
    }

    fun setGradientColors(colors: IntArray) {
        orientation = Orientation.LEFT_RIGHT
        this.colors = colors
    }
}
