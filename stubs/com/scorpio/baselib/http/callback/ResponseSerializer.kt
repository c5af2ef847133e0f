/* Stub of the scorpio base library's ResponseSerializer: reads a response's JSON as a type. */
package com.scorpio.baselib.http.callback

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ResponseSerializer {
    private val gson = Gson()

    fun <T> deserialize(json: JsonElement, type: Type): T = gson.fromJson(json, type)
}
