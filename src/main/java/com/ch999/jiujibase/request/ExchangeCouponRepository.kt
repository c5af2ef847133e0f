package com.ch999.jiujibase.request

import android.content.Context
import com.ch999.jiujibase.model.ExchangeMemberCoupon
import com.ch999.lib.jiujihttp.callback.ResultCallback
import http.HttpClient

class ExchangeCouponRepository {
    /** Asks onConfirm first: only a true answer exchanges the coupon, a false one fails without a request. */
    fun exchangeCoupon(
        context: Context,
        id: String,
        source: String,
        onConfirm: ((Boolean) -> Unit) -> Unit,
        callback: ResultCallback<ExchangeMemberCoupon>
    ) {
        onConfirm { confirmed ->
            if (confirmed) {
                HttpClient.post(ExchangeMemberCoupon::class.java, "$API_HOST/coupon/exchange")
                    .body(mapOf("id" to id, "source" to source)).enqueue(callback)
            } else {
                callback.onError(IllegalStateException("coupon exchange not confirmed"))
            }
        }
    }
}
