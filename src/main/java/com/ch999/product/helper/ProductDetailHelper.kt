package com.ch999.product.helper

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.ch999.jiujibase.util.BaseTools
import com.ch999.product.data.DetailNoCacheEntity
import com.ch999.product.data.ProductBuyTypeBean
import com.scorpio.mylib.Tools.LogTool

object ProductDetailHelper {
    /** What the product page does for its floors. */
    interface Callback {
        fun onPriceClick()

        fun onBuyTypeChanged(item: ProductBuyTypeBean.ItemBean)

        /** Runs an action that the user started from a floor. */
        fun performAction(action: () -> Unit)
    }
}

/** Shows the discount-after-price detail, as a price click does; source names where it came from. */
fun ProductDetailHelper.Callback.showDiscountDetail(source: String) {
    LogTool.log("showDiscountDetail, source: $source")
    performAction { onPriceClick() }
}

/**
 * Shows the discount-after-price pill: its title and price (the other package's price when given,
 * with the price at priceSize sp, bold when boldPrice, and "起" while no model is chosen), in the
 * colour given; a click runs onClick. An empty discount hides the view.
 */
fun bindDiscountAfterPrice(
    bean: DetailNoCacheEntity.DiscountAfterPriceBean?,
    textView: TextView,
    pkgPrice: Double?,
    color: Int,
    priceSize: Int,
    boldPrice: Boolean,
    hasSelectedPpid: Boolean,
    onClick: () -> Unit
) {
    if (bean == null || bean.isDataEmpty) {
        textView.visibility = View.GONE
        return
    }
    val price = BaseTools.formatNoPriceText(pkgPrice?.toString() ?: bean.price)
    val span = SpanUtils.with(textView).append(bean.title ?: "").append("\u00a5$price").setFontSize(priceSize, true)
    if (boldPrice) span.setBold()
    if (!hasSelectedPpid) span.append("起")
    span.create()
    textView.setTextColor(color)
    textView.visibility = View.VISIBLE
    textView.setOnClickListener { onClick() }
}
