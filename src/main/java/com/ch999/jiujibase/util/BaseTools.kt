package com.ch999.jiujibase.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import com.ch999.lib.common.provider.JiujiContextProvider
import java.math.BigDecimal
import java.math.RoundingMode

object BaseTools {
    private const val MAIN_BRAND_PACKAGE = "com.ch999.product"

    /** The app's own switches, each on until it is turned off. */
    fun settings(context: Context): SharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** A number keeps at most two decimals ("5999.505" gives "5999.51"); a no-price text stays as it is. */
    fun formatNoPriceText(text: String?): String {
        val number = text?.trim()?.toBigDecimalOrNull() ?: return text ?: ""
        return (if (number.scale() > 2) number.setScale(2, RoundingMode.HALF_UP) else number).toPlainString()
    }

    /** True for a price text that is not a number, such as an empty one or a "no price yet" text. */
    fun isNoPriceText(text: String?): Boolean = text?.trim()?.toBigDecimalOrNull() == null

    fun canShowSpecialPrice(context: Context): Boolean = settings(context).getBoolean("show_special_price", true)

    fun parseDouble(text: String?): Double = text?.trim()?.toDoubleOrNull() ?: 0.0

    fun parseLong(text: String?): Long = text?.trim()?.toLongOrNull() ?: 0L

    fun parseColor(text: String?, fallback: Int): Int = try {
        Color.parseColor(text)
    } catch (e: RuntimeException) {
        fallback
    }

    /** Always a number text with two decimals; null or bad input gives "0.00". */
    fun formatPrice(text: String?): String = BigDecimal.valueOf(parseDouble(text)).setScale(2, RoundingMode.HALF_UP).toPlainString()

    fun isMainBrandApp(): Boolean = JiujiContextProvider.getApplication().packageName == MAIN_BRAND_PACKAGE
}
