package com.ch999.jiujibase.util

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

object PriceSpanUtil {
    private val PRICE = Regex("\u00a5\\d*(\\.\\d+)?")

    /** The price's "¥" and decimal part at size sp; the integer part keeps the view's size. */
    fun createPriceSpan(text: String, size: Int): SpannableStringBuilder = formatPriceText(text, size)

    /** As createPriceSpan, for each price inside a longer text. */
    fun formatPriceText(text: String, size: Int): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        PRICE.findAll(text).forEach { price ->
            val yen = price.range.first
            builder.setSpan(AbsoluteSizeSpan(size, true), yen, yen + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            price.groups[1]?.range?.let {
                builder.setSpan(AbsoluteSizeSpan(size, true), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return builder
    }

    fun parseColor(text: String?): Int = BaseTools.parseColor(text, Color.BLACK)
}
