/* Stub of the commonUI library's UITools: only dip2px, which the app calls. */
package com.ch999.commonUI

import android.content.Context
import kotlin.math.roundToInt

object UITools {
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
