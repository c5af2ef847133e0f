/*
 * The callbacks that bridge the member centre's and the theme's requests to suspend calls: each
 * resumes its continuation exactly once, with the value or the failure.
 */
package com.ch999.user.viewmodel

import android.content.Context
import com.ch999.jiujibase.data.ThemeSettingBean
import com.ch999.jiujibase.model.ExchangeMemberCoupon
import com.ch999.lib.jiujihttp.callback.ResultCallback
import com.ch999.user.model.MemberCenterData
import com.ch999.user.model.MemberCenterProductBean
import com.ch999.user.request.ResultContinuationCallback
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.scorpio.baselib.http.callback.ResponseSerializer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ThemeCallback(c: Continuation<Result<ThemeSettingBean>>) : ResultContinuationCallback<ThemeSettingBean>(c)

class SaveThemeCallback(c: Continuation<Result<String?>>) : ResultContinuationCallback<String?>(c)

class ExchangeMemberCouponCallback(c: Continuation<Result<ExchangeMemberCoupon>>) :
    ResultContinuationCallback<ExchangeMemberCoupon>(c)

/** The images, or null on an error. */
class AdvImageCallback(private val c: Continuation<List<MemberCenterData.AdvImageBean>?>) : ResultCallback<JsonElement> {
    override fun onSuccess(result: JsonElement) {
        val type = object : TypeToken<List<MemberCenterData.AdvImageBean>>() {}.type
        c.resume(runCatching { Gson().fromJson<List<MemberCenterData.AdvImageBean>>(result, type) }.getOrNull())
    }

    override fun onError(e: Throwable) = c.resume(null)
}

/** Gives each record its best discount (a map of ppid to discount) and resumes with true; false on an error. */
class QueryBestDiscountCallback(
    private val context: Context,
    private val c: Continuation<Boolean>,
    private val records: List<MemberCenterProductBean.ItemBean>,
    private val serializer: ResponseSerializer
) : ResultCallback<JsonElement> {
    override fun onSuccess(result: JsonElement) {
        val type = object : TypeToken<Map<String, Double>>() {}.type
        val discounts = runCatching { serializer.deserialize<Map<String, Double>>(result, type) }.getOrElse { return onError(it) }
        records.forEach { record -> discounts[record.ppid.toString()]?.let { record.bestDiscount = it } }
        c.resume(true)
    }

    override fun onError(e: Throwable) = c.resume(false)
}
