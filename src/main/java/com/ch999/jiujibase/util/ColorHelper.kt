package com.ch999.jiujibase.util

object ColorHelper {
    private const val DEFAULT_TEXT_COLOR = 0xFF333333.toInt()

    /** The colour of a "#RRGGBB" text, or the default text colour when it does not parse. */
    fun String?.parseToColor(): Int = BaseTools.parseColor(this, DEFAULT_TEXT_COLOR)
}
