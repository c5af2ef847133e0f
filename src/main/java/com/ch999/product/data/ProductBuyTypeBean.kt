/*
 * A product's buy-type choices as parsed data: each item has a numeric type and tab visuals, and a
 * trade-in item also has steps and formula rows. An item counts as trade-in only when its type
 * equals TYPE_TRADE_IN, and every other type counts as direct buy, which is what the tab check
 * depends on.
 */
package com.ch999.product.data

/** The buy types of a product: direct buy and trade-in. */
class ProductBuyTypeBean {
    var itemList: List<ItemBean>? = null

    /** The tabs show only when there is both a direct-buy and a trade-in choice. */
    val shouldShowBuyTypeTab: Boolean
        get() = itemList.orEmpty().let { items -> items.any { it.isTradeIn } && items.any { !it.isTradeIn } }

    class ItemBean {
        var type: Int = 0
        var title: String? = null
        var tabLabelImg: String? = null
        var estimatedPriceNote: String? = null
        var estimatedPriceNoteLink: String? = null
        var activityBannerImg: String? = null
        var tradeIn: TradeInBean? = null

        val isTradeIn: Boolean
            get() = type == TYPE_TRADE_IN
    }

    class TradeInBean {
        var tag: String? = null
        var title: String? = null
        var estimatedPriceText: String? = null
        var steps: List<StepItem>? = null
        var items: List<FormulaItem>? = null
        var buttonTitle: String? = null
        var link: String? = null

        class StepItem {
            var stepNo: Int = 0
            var title: String? = null
            var subTitle: String? = null
        }

        class FormulaItem {
            var symbol: String? = null
            var valueText: String? = null
            var label: String? = null
            var suffix: String? = null
            var suffixColor: String? = null
            var link: String? = null
        }
    }

    companion object {
        /**
         * Because every other value counts as direct buy, a list with types 1 and 2 shows tabs,
         * while one with types 1 and 3 does not.
         */
        const val TYPE_TRADE_IN = 2
    }
}
