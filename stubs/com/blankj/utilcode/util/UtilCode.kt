/*
 * Stub of the blankj utilcode library (ColorUtils, SpanUtils and the size helper u1_2), written
 * from the calls this app makes; the short names are the library's own.
 */
package com.blankj.utilcode.util

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ch999.lib.common.provider.JiujiContextProvider
import kotlin.math.roundToInt

object ColorUtils {
    @JvmStatic
    fun string2Int(color: String): Int = Color.parseColor(color)

    @JvmStatic
    fun getColor(colorRes: Int): Int = ContextCompat.getColor(JiujiContextProvider.getApplication(), colorRes)
}

/** Builds a text segment by segment: a() appends one, and each style call styles the last one. */
class SpanUtils private constructor(private val view: TextView) {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun a(text: CharSequence?): SpanUtils = apply {
        start = builder.length
        builder.append(text ?: "")
    }

    fun setFontSize(size: Int, isDp: Boolean): SpanUtils = span(AbsoluteSizeSpan(size, isDp))

    /** Bold. */
    fun t(): SpanUtils = span(StyleSpan(Typeface.BOLD))

    /** Text colour. */
    fun G(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    /** Strike-through. */
    fun R(): SpanUtils = span(StrikethroughSpan())

    /** Sets the built text on the view. */
    fun p(): SpannableStringBuilder = builder.also { view.text = it }

    private fun span(what: Any) = apply {
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        @JvmStatic
        fun with(view: TextView) = SpanUtils(view)
    }
}

object u1_2 {
    /** dp to px. */
    @JvmStatic
    fun b(dp: Float): Int = (dp * JiujiContextProvider.getApplication().resources.displayMetrics.density).roundToInt()
}
