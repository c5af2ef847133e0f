package com.ch999.jiujibase.request

import android.content.Context
import com.ch999.jiujibase.data.ThemeSettingBean
import com.ch999.lib.jiujihttp.callback.ResultCallback
import com.google.gson.JsonElement
import http.HttpClient

/** The app's backend; the setting http.host points a run at another one. */
const val API_HOST = "https://api.shop.example"

class CommonRepository {
    fun getTheme(callback: ResultCallback<ThemeSettingBean>) =
        HttpClient.get(ThemeSettingBean::class.java, "$API_HOST/common/theme").enqueue(callback)

    fun saveTheme(type: Int, callback: ResultCallback<String?>) =
        HttpClient.post(String::class.java, "$API_HOST/common/theme").body(mapOf("type" to type)).enqueue(callback)

    /** The images of one kind at one position, as the backend's JSON. */
    fun getAdvImages(kind: String, position: String, callback: ResultCallback<JsonElement>) =
        HttpClient.get(JsonElement::class.java, "$API_HOST/common/adv").body(mapOf("kind" to kind, "position" to position))
            .enqueue(callback)

    /** The best discount of each product of the comma-separated ppids, as the backend's JSON. */
    fun getBestDiscount(context: Context, ppids: String, callback: ResultCallback<JsonElement>) =
        HttpClient.post(JsonElement::class.java, "$API_HOST/common/bestDiscount").body(mapOf("ppids" to ppids))
            .enqueue(callback)
}
