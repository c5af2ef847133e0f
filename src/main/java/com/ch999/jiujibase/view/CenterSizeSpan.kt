/*
 * Replaces a text range with the same characters drawn at a fixed dp size and centred vertically.
 * Measuring and drawing both use a resized copy of the given paint, so width and glyphs agree.
 */
package com.ch999.jiujibase.view

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** Draws its text at size dp, centred on the line's height. */
class CenterSizeSpan(private val size: Int) : ReplacementSpan() {
    private fun paintOf(paint: Paint) = TextPaint(paint).apply { textSize = size * Resources.getSystem().displayMetrics.density }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        paintOf(paint).measureText(text, start, end).roundToInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val textPaint = paintOf(paint)
        val metrics = textPaint.fontMetrics
        // The baseline is set so that the middle of the glyphs' ascent-to-descent span lands on
        // the middle of the line.
        canvas.drawText(text, start, end, x, (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f, textPaint)
    }
}
