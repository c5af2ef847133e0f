package com.ch999.jiujibase.model

/** A coupon the member got for an exchange. */
class ExchangeMemberCoupon {
    var id: String? = null
    var name: String? = null
}
