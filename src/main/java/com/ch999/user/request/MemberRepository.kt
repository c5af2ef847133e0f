/*
 * Turns the member centre's callback-based HTTP requests into suspend calls that return a Result.
 * Each call suspends, enqueues its request with a callback that holds the continuation, and
 * resumes when the client reports success or failure. Errors come back as Result.failure instead
 * of being thrown.
 */
package com.ch999.user.request

import com.ch999.jiujibase.request.API_HOST
import com.ch999.lib.jiujihttp.callback.ResultCallback
import com.ch999.user.model.MemberCenterData
import com.ch999.user.model.MemberCenterProductBean
import http.HttpClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Resumes its continuation once, with the answer or the failure. */
open class ResultContinuationCallback<T>(private val continuation: Continuation<Result<T>>) : ResultCallback<T> {
    /**
     * A continuation from suspendCoroutine throws if it is resumed twice, so the client must call
     * only one of these methods, and only once.
     */
    override fun onSuccess(result: T) = continuation.resume(Result.success(result))

    override fun onError(e: Throwable) = continuation.resume(Result.failure(e))
}

class MemberRepository {
    suspend fun getMemberCenterInfo(): Result<MemberCenterData> = suspendCoroutine {
        HttpClient.get(MemberCenterData::class.java, "$API_HOST/member/center").enqueue(ResultContinuationCallback(it))
    }

    suspend fun getMemberWaterfallProduct(page: Int, id: Int, tagKey: String, type: Int?): Result<MemberCenterProductBean> =
        suspendCoroutine {
            HttpClient.get(MemberCenterProductBean::class.java, "$API_HOST/member/waterfall")
                .body(mapOf("page" to page, "id" to id, "tagKey" to tagKey, "type" to type))
                .enqueue(ResultContinuationCallback(it))
        }
}
