/* Stub of the jiujihttp library's request callbacks. */
package com.ch999.lib.jiujihttp.callback

import android.util.Log

interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onError(e: Throwable)
}

/** Logs each outcome; subclasses override what they handle and call super. */
open class SimpleCallback<T> : ResultCallback<T> {
    override fun onSuccess(result: T) {
        Log.d("SimpleCallback", "success: $result")
    }

    override fun onError(e: Throwable) {
        Log.w("SimpleCallback", "error", e)
    }
}
