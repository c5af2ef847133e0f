/*
 * Stub of the app's HTTP library: requests through OkHttp, answers read with Gson. The backend
 * answers {"code": 0, "msg": "...", "data": ...}: code 0 gives onSuccess(data as the requested
 * type); another code, an HTTP error or an I/O failure gives onError with the message.
 * The JVM property http.host (e.g. http://127.0.0.1:8765) replaces the scheme, host and port of
 * every URL, so that a run reaches the backend stand-in on this machine.
 */
package http

import com.ch999.lib.jiujihttp.callback.ResultCallback
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

object HttpClient {
    @JvmStatic
    val client = OkHttpClient()
    private val gson = Gson()

    @JvmStatic
    fun <T> get(type: Class<T>, url: String) = Request(type, "GET", url)

    @JvmStatic
    fun <T> post(type: Class<T>, url: String) = Request(type, "POST", url)

    @JvmStatic
    fun resolve(url: String): HttpUrl {
        val target = url.toHttpUrl()
        val host = System.getProperty("http.host")?.toHttpUrl() ?: return target
        return target.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
    }

    /** The data of a backend answer, or an IOException with the backend's message. */
    @JvmStatic
    fun <T> parse(response: Response, type: Type): T = response.use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
        val json = JsonParser.parseString(it.body!!.string()).asJsonObject
        if (json.get("code").asInt != 0) throw IOException(json.get("msg")?.asString)
        gson.fromJson(json.get("data"), type)
    }

    class Request<T>(private val type: Class<T>, private val method: String, private val url: String) {
        private var params: Map<String, Any?> = emptyMap()

        /** A POST sends the map as its JSON body, a GET as query parameters. */
        fun body(params: Map<String, Any?>) = apply { this.params = params }

        fun enqueue(callback: ResultCallback<in T>) {
            val request = okhttp3.Request.Builder()
            if (method == "GET") {
                val query = resolve(url).newBuilder()
                params.forEach { (key, value) -> if (value != null) query.addQueryParameter(key, value.toString()) }
                request.url(query.build())
            } else {
                request.url(resolve(url)).post(gson.toJson(params).toRequestBody("application/json".toMediaType()))
            }
            client.newCall(request.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = callback.onError(e)

                override fun onResponse(call: Call, response: Response) {
                    runCatching { parse<T>(response, type) }.fold(callback::onSuccess, callback::onError)
                }
            })
        }
    }
}
