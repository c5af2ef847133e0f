/*
 * One lazily created shared instance reads the price-tag switch from the app settings, which stays
 * on unless it is stored as false.
 */
package com.ch999.jiujibase.util

import com.ch999.lib.common.provider.JiujiContextProvider

class FeatureConfig private constructor() {
    fun isPriceTagEnabled(): Boolean =
        BaseTools.settings(JiujiContextProvider.getApplication()).getBoolean("price_tag_enabled", true)

    companion object {
        val instance by lazy { FeatureConfig() }
    }
}
