/*
 * Checks DefaultLogReporter against a local ShopBackend. setUp writes today's log and puts an
 * older dated log and a crash log beside it. upload runs uploadLogs with a callback that records
 * the outcome and whether it arrived on the main looper. uploaded then compares the returned names
 * with the files the server received. A filter that matches nothing, or a stopped server, must end
 * in onError. reportLog is checked through the report the server got and the line written to the
 * current log.
 */
package com.ch999.jiujibase.helper.log

import android.os.Looper
import backend.ShopBackend
import com.ch999.lib.jiujihttp.callback.ResultCallback
import com.ch999.product.Host
import com.ch999.upload.library.FileUploadResult
import logging.FileLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogReporterTest {
    private lateinit var backend: ShopBackend
    private lateinit var current: File

    @Before
    fun setUp() {
        Host.start()
        backend = Host.backend()
        // The current log gets known content so the uploaded copy can be checked to start with it.
        current = FileLogger.getCurrentLogFile().apply { writeText("today\n") }
        File(current.parentFile, "2026-12-01.log").writeText("older\n")
        File(current.parentFile, "crash_2026-12-02.log").writeText("crash\n")
    }

    @After
    fun tearDown() = backend.stop()

    /** The upload's results or its error, each checked to arrive on the main thread. */
    private fun upload(filter: String?): Any {
        var outcome: Any? = null
        var onMain = false
        DefaultLogReporter(filter, object : ResultCallback<List<FileUploadResult>> {
            override fun onSuccess(result: List<FileUploadResult>) {
                // Both callbacks note their thread. The assertion in upload needs each one on the
                // main looper, which Host.waitUntil runs while it polls.
                onMain = Looper.myLooper() == Looper.getMainLooper()
                outcome = result
            }

            override fun onError(e: Throwable) {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                outcome = e
            }
        }).uploadLogs()
        assertTrue(Host.waitUntil { outcome != null } && onMain)
        // After every upload, whether it succeeded or failed, no file with _copy in its name may
        // be left in the log folder.
        assertEquals(listOf<String>(), current.parentFile!!.list()!!.filter { "_copy" in it })
        return outcome!!
    }

    private fun uploaded(filter: String?): Set<String> {
        // Cleared so that the keys read after this call hold only this upload's files.
        backend.uploads.clear()
        val results = upload(filter)
        if (results is Throwable) throw results
        assertEquals(backend.uploads.keys, (results as List<*>).map { (it as FileUploadResult).name }.toSet())
        return backend.uploads.keys
    }

    @Test
    fun uploadsTheFilesOfTheFilter() {
        val copy = current.nameWithoutExtension + "_copy.log"
        // With a null filter only a copy of the current log is sent, named after that log with
        // _copy added.
        assertEquals(setOf(copy), uploaded(null))
        assertTrue(String(backend.uploads[copy]!!).startsWith("today\n"))
        // ALL sends the copy plus both other logs, while crash sends only the crash log.
        assertEquals(setOf(copy, "2026-12-01.log", "crash_2026-12-02.log"), uploaded("ALL"))
        assertEquals(setOf("crash_2026-12-02.log"), uploaded("crash"))
        assertTrue(backend.reports.last()["message"].asString.contains("log=上报日志文件成功"))
    }

    @Test
    fun uploadErrors() {
        // A filter that matches no file ends in onError with this message.
        assertEquals("log files isEmpty", (upload("nothing") as Throwable).message)
        backend.stop()
        // With the server stopped, the upload must still reach onError, or waitUntil times out and
        // the assertion fails.
        assertTrue(upload(null) is Throwable)
    }

    @Test
    fun reportLog() {
        DefaultLogReporter.reportLog(mapOf("page" to "cart"), "checkout")
        assertTrue(Host.waitUntil { backend.reports.isNotEmpty() })
        val message = backend.reports[0]["message"].asJsonObject
        assertEquals("checkout", message["tag"].asString)
        assertEquals("1.0.0", message["appVersion"].asString)
        assertEquals("cart", message["extraInfo"].asJsonObject["page"].asString)
        // reportLog also writes a debug line, tagged with the given tag, into the current log
        // file.
        assertTrue(current.readText().contains("D/checkout: reportLogInBackground"))
    }
}
