package com.ch999.user.model

/** One page of a member division's products. */
class MemberCenterProductBean {
    var list: List<ItemBean>? = null

    class ItemBean {
        var ppid: Long = 0
        var needBestDiscount: Boolean = false
        var bestDiscount: Double? = null
    }
}
