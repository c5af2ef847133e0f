/*
 * Opens ProductDetailActivity on floor JSON from the examples folder and checks the first item of
 * its RecyclerView. That item holds the price and tag module, the deposit, appointment and
 * rush-buy cards, the buy-type tabs with the trade-in card, and the links and dialogs that clicks
 * open. open can edit the parsed JSON before it goes into the intent as EXTRA_FLOOR, so one
 * example file serves several cases. open also stores the controller, activity and recycler that
 * the helpers and later steps use. tick advances the main looper in virtual time, which is what
 * drives the countdowns. priceRules tests the BaseTools and PriceSpanUtil helpers directly,
 * without an activity.
 */
package com.ch999.product

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ch999.jiujibase.util.BaseTools
import com.ch999.jiujibase.util.PriceSpanUtil
import com.ch999.jiujibase.view.dialog.WebContentDialog
import com.ch999.product.databinding.ItemProductPricePromotionsBinding
import com.ch999.product.view.ProductDetailActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PriceFloorTest {
    /**
     * Set by every call to open, so after a second open the helpers work on the newest page.
     */
    private lateinit var controller: ActivityController<ProductDetailActivity>
    private lateinit var activity: ProductDetailActivity
    private lateinit var recycler: RecyclerView

    /**
     * Runs before each test so the context provider exists and FileProvider's path cache starts
     * empty.
     */
    @Before
    fun setUp() = Host.start()

    /** The price floor of the product page started on an example floor, edited first. */
    private fun open(name: String, edit: JsonObject.() -> Unit = {}): ItemProductPricePromotionsBinding {
        // The path is relative to the directory the tests run from.
        val json = JsonParser.parseString(File("examples/$name.json").readText()).asJsonObject.apply(edit)
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java)
            .putExtra(ProductDetailActivity.EXTRA_FLOOR, json.toString())
        controller = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup()
        activity = controller.get()
        // The page's content view must be the RecyclerView itself, and the price floor must be its
        // first child, which needs setup to have laid out the list.
        recycler = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        return ItemProductPricePromotionsBinding.bind(recycler.getChildAt(0))
    }

    private fun JsonObject.noCache() = getAsJsonObject("noCacheEntity")

    private fun isStruck(view: TextView) = (view.text as Spanned).getSpans(0, view.text.length, StrikethroughSpan::class.java).isNotEmpty()

    /**
     * Robolectric hands out each started intent once, so every call sees only the link opened
     * since the previous call.
     */
    private fun openedLink() = shadowOf(activity).nextStartedActivity?.dataString

    /**
     * Works only when the latest dialog shows its text in the platform message view, as an
     * AlertDialog does.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)).text.toString()

    /**
     * Moves the main looper clock forward by the given seconds and runs whatever comes due;
     * tick(0) runs only work that is already pending.
     */
    private fun tick(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun normalPrice() {
        val price = open("normal").modulePriceAndTag
        assertEquals("\u00a55999.50", price.tvProductPrice.text.toString())
        // The bold span must cover the first character, the currency sign.
        assertTrue((price.tvProductPrice.text as Spanned).getSpans(0, 1, StyleSpan::class.java).any { it.style == Typeface.BOLD })
        assertEquals(Color.parseColor("#F21C1C"), price.tvProductPrice.currentTextColor)
        // The market price sits under its label and is struck through.
        assertEquals("官网价\u00a56299", price.tvMarketPrice.text.toString())
        assertTrue(isStruck(price.tvMarketPrice))
        assertEquals(View.VISIBLE, price.layoutPriceTag.visibility)
        // The coupon hint shows its amount without the trailing zero that the sale price keeps.
        assertEquals("Net \u00a55799.5", price.tvProductCouponHint.text.toString())
        assertEquals("Real-name check before you buy", price.tvRealNameTip.text.toString())
    }

    @Test
    fun specialPriceOverBackground() {
        val price = open("special").modulePriceAndTag
        // With a special price the normal price view is hidden and the special price is drawn in
        // white over the background image.
        assertEquals(View.GONE, price.tvProductPrice.visibility)
        assertEquals("\u00a55699.00", price.tvSpecialPrice.text.toString())
        assertEquals(Color.WHITE, price.tvSpecialPrice.currentTextColor)
        // The market price label differs from the one in the normal case.
        assertEquals("本店价\u00a55999.00", price.tvMarketPrice.text.toString())
        assertEquals(View.VISIBLE, price.specialPriceTag.root.visibility)
        assertEquals("Gold member -5%", price.tvProductCouponHint.text.toString())
        price.ivProductPriceBg.performClick()
        // Clicking the background opens the special price's link.
        assertEquals("https://m.shop.example/special-week", openedLink())
    }

    @Test
    fun switchesAndNoPrice() {
        // Committed before open so the page reads the settings when it binds. With the special
        // price switched off, the special example falls back to the market label; with the price
        // tag off, the coupon hint is hidden.
        BaseTools.settings(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("show_special_price", false).putBoolean("price_tag_enabled", false).commit()
        val price = open("special").modulePriceAndTag
        assertEquals(View.GONE, price.tvSpecialPrice.visibility)
        assertEquals("官网价\u00a56299", price.tvMarketPrice.text.toString())
        assertEquals(View.GONE, price.tvProductCouponHint.visibility)

        // The settings stay committed for this second open, which shows the no-price text after
        // the currency sign and hides the market price.
        val noPrice = open("noprice").modulePriceAndTag
        assertEquals("\u00a5No price yet", noPrice.tvProductPrice.text.toString())
        assertEquals(View.GONE, noPrice.tvMarketPrice.visibility)
    }

    @Test
    fun depositCard() {
        val card = open("deposit").appointment
        assertEquals("Deposit \u00a5100", card.tvDeposit.text.toString())
        assertEquals("活动到手\u00a56599.0", card.tvActivityPrice.text.toString())
        assertEquals("原价\u00a56999", card.tvAppointmentPrice.text.toString())
        // The label is two characters followed by the currency sign, so a strikethrough starting
        // at index 3 covers only the digits.
        assertEquals(3, (card.tvAppointmentPrice.text as Spanned).let { it.getSpanStart(it.getSpans(0, it.length, StrikethroughSpan::class.java)[0]) })
        assertEquals("可抵¥300", card.tvProductSaveMoney.text.toString())
        assertEquals(View.VISIBLE, card.tvProductSaveMoney.visibility)
        // 93784 s: 1 day, 2 h, 3 min, 4 s, counted down from when the data was read.
        assertEquals(listOf("1 天", "02", "03"), listOf(card.numberDaysTv, card.tvCountDownHour, card.tvCountDownMinute).map { it.text.toString() })
        // Both readings are two-digit strings, so a smaller string means fewer seconds left after
        // two virtual seconds.
        val second = card.tvCountDownSecond.text.toString()
        tick(2)
        assertTrue(card.tvCountDownSecond.text.toString() < second)
        card.ivTips.performClick()
        assertEquals("https://m.shop.example/deposit-rules", openedLink())
        // A closed page stops its countdown.
        controller.pause().stop().destroy()
        // Read after destroy; two more seconds must leave it unchanged.
        val stopped = card.tvCountDownSecond.text.toString()
        tick(2)
        assertEquals(stopped, card.tvCountDownSecond.text.toString())

        // isHidePrice in the city stock's deposit info hides both the activity price and the
        // original price.
        val hidden = open("deposit") { noCache()["cityStock"].asJsonObject["depositInfo"].asJsonObject.addProperty("isHidePrice", true) }.appointment
        assertEquals(View.GONE, hidden.tvActivityPrice.visibility)
        assertEquals(View.GONE, hidden.tvAppointmentPrice.visibility)
        val cached = open("deposit") { noCache().addProperty("isLocalCache", true) }.appointment
        // With isLocalCache the tag area becomes INVISIBLE, which keeps its space, instead of
        // GONE.
        assertEquals(View.INVISIBLE, cached.flAppointmentTagArea.visibility)
    }

    @Test
    fun appointmentCard() {
        val card = open("appointment").appointment
        // An appointment floor has no deposit view, and it shows its booking count, sale time and
        // price instead.
        assertEquals(View.GONE, card.tvDeposit.visibility)
        assertEquals("    Booking  \u00a58999.50", card.tvAppointmentPrice.text.toString())
        assertEquals("已预约1234人", card.numberAppointmentsTv.text.toString())
        assertEquals("On sale 20 Dec 10:00", card.tvOnSaleTime.text.toString())
        // Unlike the cached deposit case, the tag area here is GONE.
        assertEquals(View.GONE, card.flAppointmentTagArea.visibility)
    }

    @Test
    fun rushBuyCard() {
        val card = open("rush").rushBuy
        assertEquals("\u00a54999", card.tvRushPrice.text.toString())
        assertEquals("原价\u00a55499", card.tvOriginalPrice.text.toString())
        assertEquals("Net \u00a54899起", card.tvProductSaveMoney.text.toString())
        // Not started (status 1): 3725 s to the start.
        assertEquals(listOf("01", "02"), listOf(card.tvRushCountDownHour, card.tvRushCountDownMinute).map { it.text.toString() })

        val started = open("rush") {
            // statusCode 2 makes the same data count down to a different time, 01:59. The given
            // marketPrice replaces the original price, shown under the market label.
            noCache()["limitbuy"].asJsonObject.apply { addProperty("statusCode", 2); addProperty("marketPrice", "6299") }
        }.rushBuy
        assertEquals(listOf("01", "59"), listOf(started.tvRushCountDownHour, started.tvRushCountDownMinute).map { it.text.toString() })
        assertEquals("官网价\u00a56299", started.tvOriginalPrice.text.toString())
    }

    @Test
    fun buyTypeTabs() {
        val floor = open("tradein")
        val tabs = floor.buyTypeTab
        assertEquals("Buy now", tabs.tvTabDirectBuy.text.toString())
        assertEquals("up to \u00a5800", tabs.tvTradeInTag.text.toString())
        assertEquals(View.VISIBLE, floor.modulePriceAndTag.root.visibility)
        assertEquals(View.GONE, floor.tradeInCard.root.visibility)

        tabs.llTabTradeIn.performClick()
        tabs.llTabTradeIn.performClick()
        // Two clicks on the trade-in tab give only one toast, so a click on the tab that is
        // already chosen does nothing.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Trade in", ShadowToast.getTextOfLatestToast())
        val card = floor.tradeInCard
        assertEquals(View.GONE, floor.modulePriceAndTag.root.visibility)
        assertEquals(View.VISIBLE, card.root.visibility)
        assertEquals("About \u00a57199.00 after trade-in", card.tvEstimatedPrice.text.toString())
        assertEquals("Trade in your old phone", card.tvTradeInTitle.text.toString())
        // The steps and the formula are built as child views: five steps and two formula parts in
        // this example.
        assertEquals(5, card.llTradeInSteps.childCount)
        assertEquals(2, card.llTradeInFormula.childCount)
        card.tvEstimatedPriceNote.performClick()
        assertEquals("https://m.shop.example/estimate", openedLink())
        card.tvTradeInButton.performClick()
        assertEquals("https://m.shop.example/trade-in", openedLink())
        // The formula's second child opens a WebContentDialog whose content view is a WebView
        // loading the valuation page.
        card.llTradeInFormula.getChildAt(1).performClick()
        val dialog = ShadowDialog.getLatestDialog() as WebContentDialog
        assertEquals("https://m.shop.example/valuation", shadowOf(dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)

        // A rebind keeps the chosen buy type.
        recycler.adapter!!.notifyItemChanged(0)
        // Runs the rebind that notifyItemChanged posted.
        tick(0)
        assertEquals(View.VISIBLE, card.root.visibility)
        tabs.llTabDirectBuy.performClick()
        assertEquals(View.VISIBLE, floor.modulePriceAndTag.root.visibility)
        // Switching back to direct buy adds one more toast.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun priceClicksShowTheDiscountDetail() {
        val price = open("normal").modulePriceAndTag
        price.tvProductPrice.performClick()
        // Clicking the price opens a dialog whose message is the discount rule.
        assertEquals("5000 or more: 200 off", dialogText())
        // Dismissed first, so that isShowing below can only hold for a new dialog opened by the
        // hint.
        ShadowDialog.getLatestDialog().dismiss()
        price.tvProductCouponHint.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun priceRules() {
        // formatNoPriceText rounds 5999.505 up to 5999.51, keeps whole and one-decimal numbers as
        // they are, and passes non-numbers through unchanged.
        assertEquals(listOf("5999.51", "5999", "5999.5", "No price"), listOf("5999.505", "5999", "5999.5", "No price").map(BaseTools::formatNoPriceText))
        assertTrue(BaseTools.isNoPriceText("") && !BaseTools.isNoPriceText("12.5"))
        // The parsers give 0 for null or unparsable input instead of throwing. parseLong rejects
        // 12s, and parseColor falls back to its default.
        assertEquals(listOf(0.0, 0.0, 12.5), listOf(null, "abc", "12.5").map(BaseTools::parseDouble))
        assertEquals(0L, BaseTools.parseLong("12s"))
        assertEquals(7, BaseTools.parseColor("red?", 7))
        // formatPrice always gives two decimals, and 0.00 for null.
        assertEquals(listOf("0.00", "5999.00"), listOf(null, "5999").map(BaseTools::formatPrice))
        assertTrue(BaseTools.isMainBrandApp())
        val span = PriceSpanUtil.formatPriceText("From \u00a55999.50", 18)
        val sized = span.getSpans(0, span.length, AbsoluteSizeSpan::class.java).map { span.getSpanStart(it) to span.getSpanEnd(it) }
        // In this text the currency sign, 5 to 6, and the decimals .50, 10 to 13, get size spans,
        // while the integer digits keep the base size.
        assertEquals(listOf(5 to 6, 10 to 13), sized.sortedBy { it.first })
        // createPriceSpan puts no size span on the digits between 1 and 5.
        assertFalse(PriceSpanUtil.createPriceSpan("\u00a55999", 18).getSpans(1, 5, AbsoluteSizeSpan::class.java).any())
    }
}
