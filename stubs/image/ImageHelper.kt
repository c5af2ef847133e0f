/* Stub of the image library's ImageHelper, handing on to the ImageLoader stub. */
package image

import android.widget.ImageView
import com.scorpio.mylib.utils.ImageLoader

object ImageHelper {
    fun ImageView.loadUrl(url: String?) = ImageLoader.loadUrl(url, this)

    fun loadResource(view: ImageView, resId: Int) = ImageLoader.loadResource(resId, view)
}
