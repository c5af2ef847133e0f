/* What the Android host does that Robolectric leaves to the caller, and waiting on the main looper. */
package com.ch999.product

import android.os.Looper
import androidx.core.content.FileProvider
import backend.ShopBackend
import com.ch999.lib.common.provider.JiujiContextProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object Host {
    /**
     * A device creates the manifest's providers when the app starts; Robolectric only on first use.
     * A new process also starts with FileProvider's path cache empty, while Robolectric keeps it
     * from the test before, with that test's files folder.
     */
    fun start() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        Robolectric.setupContentProvider(JiujiContextProvider::class.java, "com.ch999.product.context")
    }

    /** The backend stand-in on a free port, with http.host pointing at it. */
    fun backend() = ShopBackend().also { System.setProperty("http.host", "http://127.0.0.1:${it.port}") }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    fun waitUntil(condition: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }
}
