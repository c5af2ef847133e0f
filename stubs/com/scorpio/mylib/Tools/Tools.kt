/* Stub of the scorpio library's LogTool and DateTools. */
package com.scorpio.mylib.Tools

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogTool {
    @JvmStatic
    fun log(msg: String) {
        Log.d("LogTool", msg)
    }
}

object DateTools {
    @JvmStatic
    fun getCurrentTime(withMillis: Boolean): String =
        SimpleDateFormat(if (withMillis) "yyyy-MM-dd HH:mm:ss.SSS" else "yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
