/*
 * Collects log files from the folder of FileLogger's current file, uploads them with FileUploader,
 * then posts a summary record to the error-report endpoint. The result goes to an optional
 * callback on the main thread. uploadLogs runs the steps in order on a background thread:
 * filterLogFiles picks the files, copyActiveLogFiles swaps the current file for a "_copy"
 * duplicate, uploadLogFiles turns each file into a Uri and uploads it, and reportUploadedFiles
 * posts the summary. Copies are deleted once the upload ends, whether it succeeded or failed. The
 * companion's reportLog posts a tagged map to the same endpoint and never calls back.
 */
package com.ch999.jiujibase.helper.log

import android.net.Uri
import com.ch999.lib.common.provider.JiujiContextProvider
import com.ch999.lib.common.util.ThreadUtils
import com.ch999.lib.jiujihttp.callback.ResultCallback
import com.ch999.lib.jiujihttp.callback.SimpleCallback
import com.ch999.upload.library.FileUploadResult
import com.ch999.upload.library.FileUploader
import com.google.gson.Gson
import com.scorpio.mylib.Tools.DateTools
import http.HttpClient
import logging.FileLogger
import java.io.File

/**
 * A null or empty filter selects only the current log file, and "all" in any case selects every
 * file in that folder. callback receives either the upload results or the first error.
 */
class DefaultLogReporter(
    private val filter: String? = null,
    private val callback: ResultCallback<List<FileUploadResult>>? = null
) : LogReporter {

    override fun uploadLogs() {
        ThreadUtils.runInBackground {
            val logFiles = filterLogFiles(filter)

            val readyLogFiles = copyActiveLogFiles(logFiles)

            // Empty when nothing matches the filter or listFiles returned null.
            if (readyLogFiles.isEmpty()) {
                reportError(RuntimeException("log files isEmpty"))
                return@runInBackground
            }

            AppLogHelper.log("filter $filter, files: ${readyLogFiles.joinToString { it.name }}")

            uploadLogFiles(readyLogFiles)
        }
    }

    private fun filterLogFiles(filter: String?): List<File> {
        val currentLogFile = FileLogger.getCurrentLogFile()

        if (filter.isNullOrEmpty()) {
            AppLogHelper.log("filter is empty, select current log file: $currentLogFile")
            return listOf(currentLogFile)
        }

        val parentFile = currentLogFile.parentFile ?: run {
            AppLogHelper.log("parent is null, select current log file: $currentLogFile")
            return listOf(currentLogFile)
        }

        val loweredFilter = filter.lowercase()

        // listFiles gives null if the parent cannot be read, which becomes an empty list. Leftover
        // "_copy" files that match are included, and deleteCopies removes them after the upload.
        return parentFile.listFiles { file -> file.matchesFilter(loweredFilter) }?.toList().orEmpty()
    }

    private fun File.matchesFilter(filter: String): Boolean {
        // The filter is already lowercased but the name is not, so filter "crash" matches
        // "app_crash.log" but not "App_Crash.log".
        return filter == "all" || name.contains(filter)
    }

    /**
     * "app.log" becomes "app_copy.log", and any older copy is overwritten. A file with no
     * extension, such as "app", becomes "app_copy.", with a trailing dot.
     */
    private fun createCopy(file: File): File {
        return File(
            file.parentFile,
            "${file.nameWithoutExtension}$COPY_FILE_SUFFIX.${file.extension}"
        ).also { copyFile ->
            file.copyTo(copyFile, overwrite = true)
        }
    }

    /**
     * Only names whose base ends in the suffix are deleted, so original logs survive. "app_copy."
     * has the base "app_copy", so it is deleted too.
     */
    private fun deleteCopies(files: List<File>) {
        files.forEach { file ->
            if (file.nameWithoutExtension.endsWith(COPY_FILE_SUFFIX)) {
                file.delete()
            }
        }
    }

    /**
     * The message is logged on the calling thread, while the callback is posted to the main
     * thread. If callback is null, only the log is written.
     */
    private fun reportError(throwable: Throwable) {
        AppLogHelper.log("report error $throwable")

        if (callback != null) {
            ThreadUtils.runOnMainThread { callback.onError(throwable) }
        }
    }

    private fun reportUploadResults(results: List<FileUploadResult>) {
        if (callback != null) {
            ThreadUtils.runOnMainThread { callback.onSuccess(results) }
        }
    }

    /**
     * The callback's onSuccess fires only after this summary post succeeds. If the post fails,
     * onError is reported even though the files were already uploaded.
     */
    private fun reportUploadedFiles(results: List<FileUploadResult>) {
        val log = "上报日志文件成功 ${results.joinToString { it.toString() }}"
        AppLogHelper.log(log)

        val params = mapOf(
            "serviceName" to AppLogHelper.getServiceName(),
            "message" to
                    "userId=${AppLogHelper.getUserId()}, " +
                    "userName=${AppLogHelper.getUserName()}, " +
                    "version=${AppLogHelper.getVersion()}, " +
                    "time=${System.currentTimeMillis()}, " +
                    "log=$log"
        )

        HttpClient.post(Any::class.java, "https://report.example/error-report/api/v1").body(params)
            .enqueue(object : SimpleCallback<Any>() {
                override fun onError(e: Throwable) {
                    super.onError(e)

                    reportError(e)
                }

                override fun onSuccess(result: Any) {
                    super.onSuccess(result)

                    reportUploadResults(results)
                }
            })
    }

    private fun copyActiveLogFiles(logFiles: List<File>): List<File> {
        val readyLogFiles = mutableListOf<File>()

        val currentLogFile = FileLogger.getCurrentLogFile()

        logFiles.forEach {
            // Compares File paths, so only the exact current file is copied and the others are
            // uploaded in place.
            if (it == currentLogFile) {
                readyLogFiles.add(createCopy(it))
            } else {
                readyLogFiles.add(it)
            }
        }

        return readyLogFiles
    }

    private fun uploadLogFiles(files: List<File>) {
        if (files.isEmpty()) {
            return
        }

        val context = JiujiContextProvider.getApplication()
        val uploadFiles = mutableMapOf<String, Uri>()

        // Entries are keyed by file name, which is unique within one folder.
        files.forEach { file ->
            val fileUri = AppLogHelper.getFileUri(file)

            if (fileUri != null) {
                uploadFiles[file.name] = fileUri
            } else {
                // Stops at the first file that has no Uri. Nothing is uploaded, and the copies
                // made so far are removed.
                reportError(RuntimeException("getFileUriByFileProvider return null"))
                deleteCopies(files)
                return
            }
        }

        // files still holds the copies, so both outcomes can delete them after the upload.
        FileUploader.builder(context).setHost(AppLogHelper.getUploadHost()).build()
            .upload(AppLogHelper.getUploadPath(), uploadFiles, object : FileUploader.UploadCallback() {
                override fun onFailure(errorMsg: String) {
                    reportError(RuntimeException(errorMsg))
                    deleteCopies(files)
                }

                override fun onSuccess(uploadResults: List<FileUploadResult>) {
                    reportUploadedFiles(uploadResults)
                    deleteCopies(files)
                }
            })
    }

    companion object {
        private const val COPY_FILE_SUFFIX = "_copy"

        /**
         * 将日志上报到服务器
         * @param log 上报的内容
         * @param tag 上报的标签
         */
        @JvmStatic
        fun reportLog(
            log: Map<String, Any?>,
            tag: String? = null
        ) {
            reportLogInBackground(tag, log)
        }

        /**
         * systemTime is captured once, so the error log shows the same time that was sent.
         */
        private fun reportLogInBackground(tag: String?, log: Any) {
            ThreadUtils.runInBackground {
                val serviceName = "app-jiuji-android"

                val systemTime = DateTools.getCurrentTime(false)

                val params = mutableMapOf<String, Any?>(
                    "serviceName" to serviceName,
                    "message" to mapOf(
                        "tag" to tag,
                        "id" to AppLogHelper.getUserId(),
                        "appVersion" to AppLogHelper.getVersion(),
                        "systemTime" to systemTime,
                        "extraInfo" to log
                    )
                )

                // A null or empty tag is logged under "AppLog".
                FileLogger.d(tag?.takeIf(String::isNotEmpty) ?: "AppLog", "reportLogInBackground log:\n${Gson().toJson(params)}")

                HttpClient.post(Any::class.java, "https://report.example/error-report/api/v1").body(params)
                    .enqueue(object : SimpleCallback<Any>() {
                        // Failures are only logged here, and the caller is never told.
                        override fun onError(e: Throwable) {
                            super.onError(e)

                            AppLogHelper.log("reportLogInBackground error $e, time:$systemTime, tag: $tag")
                        }
                    })
            }
        }
    }
}
