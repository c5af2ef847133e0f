/* Stub of the common library's Kotlin extensions that the app calls. */
package com.ch999.lib.common.extension

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.scorpio.mylib.Routers.Router
import kotlin.math.roundToInt

fun Int.dp2pxF(): Float = this * Resources.getSystem().displayMetrics.density

fun Int.dp2px(): Int = dp2pxF().roundToInt()

fun Context.getColorFromRes(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.openLink(url: String?) = Router.Builder().url(url).context(this).navigate()

/** Shows the text, or hides the view when the text is null or empty. */
fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
