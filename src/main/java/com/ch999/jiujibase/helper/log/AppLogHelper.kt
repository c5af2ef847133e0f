package com.ch999.jiujibase.helper.log

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.ch999.lib.common.provider.JiujiContextProvider
import logging.FileLogger
import java.io.File

object AppLogHelper {
    private fun app() = JiujiContextProvider.getApplication()

    /** The signed-in user, as the app keeps it; empty values when nobody is signed in. */
    private fun user() = app().getSharedPreferences("user", Context.MODE_PRIVATE)

    fun log(msg: String) = FileLogger.d("LogReporter", msg)

    fun getServiceName() = "shop-app-android"

    fun getUserId(): String = user().getString("userId", null) ?: ""

    fun getUserName(): String = user().getString("userName", null) ?: ""

    fun getVersion(): String = app().packageManager.getPackageInfo(app().packageName, 0).versionName ?: ""

    /** The file's content Uri through the app's FileProvider, or null outside the folders it shares. */
    fun getFileUri(file: File): Uri? = try {
        FileProvider.getUriForFile(app(), app().packageName + ".fileprovider", file)
    } catch (e: IllegalArgumentException) {
        null
    }

    fun getUploadHost() = "https://upload.shop.example"

    fun getUploadPath() = "/upload/log"
}
