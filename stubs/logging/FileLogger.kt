/* Stub of the logging library: one log file a day in the app's logs folder. */
package logging

import com.ch999.lib.common.provider.JiujiContextProvider
import com.scorpio.mylib.Tools.DateTools
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileLogger {
    @JvmStatic
    fun getCurrentLogFile(): File {
        val folder = File(JiujiContextProvider.getApplication().filesDir, "logs").apply { mkdirs() }
        return File(folder, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".log")
    }

    @JvmStatic
    @Synchronized
    fun d(tag: String, msg: String) {
        getCurrentLogFile().appendText("${DateTools.getCurrentTime(true)} D/$tag: $msg\n")
    }
}
