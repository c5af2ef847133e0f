/* Stub of the scorpio library's ImageLoader: decodes a URL's image off the main thread. */
package com.scorpio.mylib.utils

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread

object ImageLoader {
    @JvmStatic
    fun loadUrl(url: String?, view: ImageView) {
        if (url.isNullOrEmpty()) return
        thread(isDaemon = true) {
            val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
            if (bitmap != null) view.post { view.setImageBitmap(bitmap) }
        }
    }

    @JvmStatic
    fun loadResource(resId: Int, view: ImageView) = view.setImageResource(resId)
}
