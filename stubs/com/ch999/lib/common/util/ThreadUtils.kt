/* Stub of the common library's ThreadUtils: a background pool and the main thread. */
package com.ch999.lib.common.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtils {
    private val background = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

    @JvmStatic
    fun runInBackground(block: () -> Unit) = background.execute(block)

    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
