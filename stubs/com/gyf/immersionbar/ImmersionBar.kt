/*
 * Stub of the ImmersionBar library, with its short names: E2 the fake status-bar view, p2 its
 * colour resource, C2 dark status-bar icons, P0 apply.
 */
package com.gyf.immersionbar

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat

class ImmersionBar private constructor(private val activity: Activity) {
    private var viewId = View.NO_ID
    private var colorRes = android.R.color.transparent
    private var darkFont = false

    fun E2(viewId: Int) = apply { this.viewId = viewId }

    fun p2(colorRes: Int) = apply { this.colorRes = colorRes }

    fun C2(darkFont: Boolean) = apply { this.darkFont = darkFont }

    /** The view gets the status bar's height and the colour; the icons turn dark or light. */
    fun P0() {
        val res = activity.resources
        val heightId = res.getIdentifier("status_bar_height", "dimen", "android")
        activity.findViewById<View>(viewId)?.let { view ->
            view.layoutParams = view.layoutParams.apply { height = if (heightId > 0) res.getDimensionPixelSize(heightId) else 0 }
            view.setBackgroundColor(ContextCompat.getColor(activity, colorRes))
        }
        val decor = activity.window.decorView
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decor.systemUiVisibility = if (darkFont) decor.systemUiVisibility or light else decor.systemUiVisibility and light.inv()
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)
    }
}
