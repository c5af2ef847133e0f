package com.ch999.product.data

/** One floor of the product page: its data and the top corner radii (px) of its background. */
class ProDetailFloorBean(var data: Any? = null) {
    /** [0] top left, [1] top right. */
    val connerRadius = IntArray(2)
}
