/*
 * Stub of the upload library: a multipart POST of each file (read through the ContentResolver)
 * to the host and path given, through the HTTP stub, so that http.host applies here too.
 */
package com.ch999.upload.library

import android.content.Context
import android.net.Uri
import com.google.gson.reflect.TypeToken
import http.HttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

data class FileUploadResult(val name: String?, val url: String?, val size: Long)

class FileUploader private constructor(private val context: Context, private val host: String) {

    abstract class UploadCallback {
        abstract fun onFailure(errorMsg: String)

        abstract fun onSuccess(uploadResults: List<FileUploadResult>)
    }

    class Builder(private val context: Context) {
        private var host = ""

        fun setHost(host: String) = apply { this.host = host }

        fun build() = FileUploader(context, host)
    }

    fun upload(path: String, files: Map<String, Uri>, callback: UploadCallback) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        try {
            files.forEach { (name, uri) ->
                val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                body.addFormDataPart("file", name, bytes.toRequestBody())
            }
        } catch (e: Exception) {
            callback.onFailure(e.toString())
            return
        }
        val request = Request.Builder().url(HttpClient.resolve(host + path)).post(body.build()).build()
        HttpClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(e.toString())

            override fun onResponse(call: Call, response: Response) {
                val type = object : TypeToken<List<FileUploadResult>>() {}.type
                runCatching { HttpClient.parse<List<FileUploadResult>>(response, type) }
                    .fold(callback::onSuccess) { callback.onFailure(it.message ?: it.toString()) }
            }
        })
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
