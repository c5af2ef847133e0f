/*
 * Binds the price floor of a product detail page and shows one of three cards per bind: a
 * deposit/appointment card, a flash-sale card, or the normal price module. The normal price module
 * may also carry a direct-buy / trade-in tab pair. bindData hides every card, cancels any running
 * countdown, picks the card from the no-cache entity, then sets the background image and floor
 * style. The holder keeps the last normal-path bean, the buy-type list and the selected item, so
 * tab clicks can redraw without a new bind; the currentBuyType setter writes each choice back into
 * that bean. The deposit and flash-sale cards run at most one CountDownTimer, held in
 * countDownTimer.
 */
package com.ch999.product.adapter.holder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.ch999.commonUI.UITools
import com.ch999.jiujibase.util.BaseTools
import com.ch999.jiujibase.util.ColorHelper
import com.ch999.jiujibase.util.FeatureConfig
import com.ch999.jiujibase.util.PriceSpanUtil
import com.ch999.jiujibase.view.CenterSizeSpan
import com.ch999.jiujibase.view.GradientRoundDrawable
import com.ch999.jiujibase.view.RoundButton
import com.ch999.jiujibase.view.dialog.WebContentDialog
import com.ch999.lib.common.extension.dp2px
import com.ch999.lib.common.extension.dp2pxF
import com.ch999.lib.common.extension.getColorFromRes
import com.ch999.lib.common.extension.openLink
import com.ch999.lib.common.extension.setTextOrGone
import com.ch999.lib.view.drawable.ShapeDrawableCreator
import com.ch999.product.R
import com.ch999.product.adapter.holder.base.ProDetailBaseHolder
import com.ch999.product.data.DetailNoCacheEntity
import com.ch999.product.data.ProDetailFloorBean
import com.ch999.product.data.ProDetailPriceBean
import com.ch999.product.data.ProductBuyTypeBean
import com.ch999.product.databinding.ItemProductPricePromotionsBinding
import com.ch999.product.databinding.ItemTradeInFormulaBinding
import com.ch999.product.databinding.ItemTradeInStepBinding
import com.ch999.product.databinding.StubAppointmentNumberBinding
import com.ch999.product.helper.ProductDetailHelper
import com.ch999.product.helper.bindDiscountAfterPrice
import com.ch999.product.helper.showDiscountDetail
import com.scorpio.mylib.Routers.Router
import com.scorpio.mylib.Tools.LogTool
import com.scorpio.mylib.utils.ImageLoader

import image.ImageHelper

import java.math.BigDecimal

/**
 * 价格模块
 * */
@SuppressLint("SetTextI18n")
class ProDetailPriceHolder(parent: ViewGroup, private val callback: ProductDetailHelper.Callback) :
    ProDetailBaseHolder<ItemProductPricePromotionsBinding>(
        ItemProductPricePromotionsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    ) {

    private val context: Context = parent.context
    /**
     * Resolved on first use; it is the fallback red for price text and countdown digits when no
     * special-style colour parses, and the red of unselected-image price text.
     */
    private val colorRed by lazy { ContextCompat.getColor(context, R.color.es_red1) }

    /**
     * Only one timer is kept. bindData cancels it before any card is rebound, so a recycled holder
     * never ticks into the views of an earlier item.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Buy-type data of the current normal-path bind. It is null when the tab pair is hidden, which
     * makes selectBuyType return at once.
     */
    private var buyTypeData: ProductBuyTypeBean? = null
    /**
     * Every assignment, including null, is pushed into lastPriceData.updateSelectedBuyType.
     * bindData must therefore set lastPriceData before this field, or the choice would land in the
     * previous item's bean.
     */
    private var currentBuyType: ProductBuyTypeBean.ItemBean? = null
        set(value) {
            field = value
            lastPriceData?.updateSelectedBuyType(value)
        }
    /**
     * Bean of the latest normal-path bind, which tab clicks redraw from. Binding a deposit or
     * flash-sale card does not clear it.
     */
    private var lastPriceData: ProDetailPriceBean? = null

    // 圆角值
    private val dpFloat8 = 8.dp2pxF()
    /**
     * Integer form, used for the floor corner radii and the deposit text's default top margin.
     */
    private val dpInt8 = 8.dp2px()

    /**
     * Listeners are attached once per holder, not per bind. They read holder state such as
     * buyTypeData and currentBuyType at click time, so they follow whatever item is bound.
     */
    init {
        // 主价格卡片事件
        binding.appointment.tvDeposit.setOnClickListener { callback.onPriceClick() }
        binding.appointment.tvAppointmentPrice.setOnClickListener { callback.onPriceClick() }
        binding.rushBuy.tvRushPrice.setOnClickListener { callback.onPriceClick() }
        (binding.modulePriceAndTag.priceTagContent.layoutParams as LinearLayout.LayoutParams)
            .setMargins(UITools.dip2px(context, 10f), 0, 0, 0)
        binding.modulePriceAndTag.tvProductPrice.setOnClickListener { callback.onPriceClick() }

        // 购买方式 Tab
        binding.buyTypeTab.llTabDirectBuy.setOnClickListener { selectBuyType(isTradeIn = false) }
        binding.buyTypeTab.llTabTradeIn.setOnClickListener { selectBuyType(isTradeIn = true) }

        // 以旧换新卡片背景
        binding.tradeInCard.root.background = ShapeDrawableCreator
            .createRoundRect(floatArrayOf(dpFloat8, dpFloat8, 0f, 0f, 0f, 0f, 0f, 0f), Color.WHITE)
    }

    /************************* 数据绑定 入口 *************************/

    override fun bindData(item: ProDetailFloorBean) {
        // The cast assumes the floor's data is a ProDetailPriceBean; any other type throws
        // ClassCastException.
        val data = item.data as ProDetailPriceBean
        // Both radii default to 8dp. The tab branch below overrides them per selected tab, and
        // applyFloorStyle(item) is called with the final values at the end.
        item.connerRadius[0] = dpInt8
        item.connerRadius[1] = dpInt8

        // Cancelled first so a timer from a prior item cannot keep writing into views that are
        // about to be rebound.
        stopCountDown()
        // 默认隐藏所有卡片
        binding.appointment.root.visibility = View.GONE
        binding.rushBuy.root.visibility = View.GONE
        binding.modulePriceAndTag.root.visibility = View.GONE
        binding.buyTypeTab.root.visibility = View.GONE
        binding.tradeInCard.root.visibility = View.GONE

        // Order matters: a deposit/appointment city stock wins over a purchase limit. A limit only
        // counts when city stock exists; otherwise the normal price path runs.
        when {
            data.noCacheEntity?.cityStock?.isDepositOrAppointment == true -> {
                binding.appointment.root.visibility = View.VISIBLE
                bindAppointmentCard(data)
            }

            data.noCacheEntity?.cityStock != null && data.noCacheEntity?.limitbuy?.isSetLimit == true -> {
                binding.rushBuy.root.visibility = View.VISIBLE
                bindRushBuyCard(data)
            }

            else -> {
                binding.modulePriceAndTag.root.visibility = View.VISIBLE
                // Stored before currentBuyType is assigned, so the setter updates this bean rather
                // than the previous one.
                lastPriceData = data
                val lp = binding.modulePriceAndTag.root.layoutParams as ViewGroup.MarginLayoutParams
                val bt = data.noCacheEntity?.buyType

                // The tab pair appears only when both the bean and its buy-type data ask for it.
                if (data.shouldShowBuyTypeTab && bt?.shouldShowBuyTypeTab == true) {
                    buyTypeData = bt
                    currentBuyType = data.resolveSelectedBuyType(bt)
                    // Corners follow the selected tab: trade-in gives radii [0, 8dp] and direct
                    // buy gives [8dp, 0].
                    item.connerRadius[0] = if (currentBuyType?.isTradeIn == true) 0 else dpInt8
                    item.connerRadius[1] = if (currentBuyType?.isTradeIn == true) dpInt8 else 0
                    // The direct-buy label is the title of the first non-trade-in item, or empty
                    // when there is none.
                    binding.buyTypeTab.tvTabDirectBuy.text = bt.itemList?.firstOrNull { !it.isTradeIn }?.title ?: ""
                    binding.buyTypeTab.root.visibility = View.VISIBLE
                    // The negative margin pulls the price module 8dp up under the tab row. The
                    // else branch resets it to 0 for recycled holders.
                    lp.topMargin = (-8).dp2px()
                    // This ends in either bindNormalPrice or bindTradeInCard depending on the
                    // selected item, so the tab branch never calls bindNormalPrice directly.
                    updateBuyTypeLayout(data)
                    binding.modulePriceAndTag.root.background = ShapeDrawableCreator
                        .createRoundRect(floatArrayOf(0f, 0f, dpFloat8, dpFloat8, 0f, 0f, 0f, 0f), Color.WHITE)
                } else {
                    // Clearing both makes later tab clicks return early in selectBuyType.
                    buyTypeData = null
                    currentBuyType = null
                    binding.buyTypeTab.root.visibility = View.GONE
                    binding.tradeInCard.root.visibility = View.GONE
                    lp.topMargin = 0
                    bindNormalPrice(data)
                    binding.modulePriceAndTag.root.setBackgroundResource(R.drawable.bg_top_radius_8)
                }
                // The margin change only takes effect once the params are set back on the view.
                binding.modulePriceAndTag.root.layoutParams = lp
            }
        }

        // 背景图
        if (!data.specialStyle?.backgroundImage.isNullOrEmpty()) {
            bindBackground(data.specialStyle?.backgroundImage, null)
        } else {
            bindBackground(data.priceBgImg, data.priceBgLink)
        }
        applyFloorStyle(item)
    }

    /************************* 普通价格 *************************/

    private fun bindNormalPrice(bean: ProDetailPriceBean) {
        binding.modulePriceAndTag.layoutPriceTag.visibility =
            if (bean.isAppIsFavorPrice) View.VISIBLE else View.GONE

        // True when any background image will sit behind the price, from either priceBgImg or the
        // special style. It switches the price text to white and the coupon pill to white.
        // Example: priceBgImg empty with a special image set gives true; both empty gives false.
        val hasPriceBg =
            bean.priceBgImg.isNullOrEmpty().let { noBgImg ->
                if (noBgImg) {
                    !bean.specialStyle?.backgroundImage.isNullOrEmpty()
                } else {
                    true
                }
            }

        // When the price-tag feature is off, the coupon hint is hidden and neither the member tag
        // nor the discount text is bound.
        if (FeatureConfig.instance.isPriceTagEnabled()) {
            val priceForOtherPkg = bean.priceForOtherPkg
            // 没有切换产品 并且 会员标签是展示状态的
            // 会员标签按照优先级展示
            val memberDiscountTag = bean.noCacheEntity?.memberDiscountTag
            // The member tag wins only when there is no other-package price and the tag is marked
            // for display; otherwise the discount-after-price hint is bound.
            if (priceForOtherPkg.isNullOrEmpty() && memberDiscountTag != null && memberDiscountTag.isDisplay) {
                bindMemberDiscountTag(memberDiscountTag)
            } else {
                // 绑定E卡优惠金额
                val discountPriceForOtherPkg = bean.discountPriceForOtherPkg
                val tvEkaMoney = binding.modulePriceAndTag.tvProductCouponHint
                val discountAfterPrice = bean.discountAfterPrice
                // Over a background image the discount colour comes from the special style,
                // falling back to red when it does not parse. On a plain card it is white, drawn
                // on the gradient pill set below.
                val gradientStartColor =
                    if (hasPriceBg) BaseTools.parseColor(bean.specialStyle?.gradientStartColor, colorRed)
                    else Color.WHITE
                bindDiscountAfterPrice(
                    discountAfterPrice, tvEkaMoney, discountPriceForOtherPkg,
                    gradientStartColor, 22, false, bean.hasSelectedPpid
                ) {
                    callback.showDiscountDetail(source = "")
                }

                // The pill has four equal corners. It is filled white when hasPriceBg is true, and
                // with a two-colour gradient otherwise.
                val drawable = GradientRoundDrawable()
                val radius = SizeUtils.dp2px(20f)
                drawable.setRadius(radius, radius, radius, radius)

                if (hasPriceBg) {
                    drawable.setColor(Color.WHITE)
                } else {
                    drawable.setGradientColors(
                        intArrayOf(
                            ColorUtils.string2Int("#FF6404"),
                            ColorUtils.string2Int("#F21C1C")
                        )
                    )
                }
                tvEkaMoney.background = drawable
            }
        } else {
            binding.modulePriceAndTag.tvProductCouponHint.visibility = View.GONE
        }


        // The special-price views are reset here; bindSpecialPrice turns them back on only when
        // its conditions hold.
        binding.modulePriceAndTag.specialPriceTag.root.visibility = View.GONE
        binding.modulePriceAndTag.tvSpecialPrice.visibility = View.GONE

        // Setting the paint flags to 0 clears every flag on this reused view, strike-through
        // included.
        binding.modulePriceAndTag.tvProductPrice.paint.flags = 0
        binding.modulePriceAndTag.tvProductPrice.textSize = 30f
        binding.modulePriceAndTag.tvProductPrice.visibility = View.VISIBLE
        binding.modulePriceAndTag.tvProductPrice.setTextColor(if (hasPriceBg) Color.WHITE else colorRed)
        binding.modulePriceAndTag.bottomWiterLine.visibility = if (hasPriceBg) View.VISIBLE else View.GONE
        binding.modulePriceAndTag.tvRealNameTip.setTextOrGone(bean.noCacheEntity?.specialPrice?.realNameText)
        binding.modulePriceAndTag.tvRealNameTip.setTextColor(
            context.getColorFromRes(
                if (hasPriceBg) R.color.c_bfffffff else R.color.color_999
            )
        )

        val priceText = bean.priceText
        // The price text is formatted by BaseTools.formatNoPriceText, prefixed with the yen sign,
        // turned into a price span, and then bolded across its full length.
        val spannableBuilder = priceText
            .run(BaseTools::formatNoPriceText) // 只显示两位小数
            .run { PriceSpanUtil.createPriceSpan("\u00a5$this", 18) }
            .apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }

        binding.modulePriceAndTag.tvProductPrice.text = spannableBuilder

        // A no-price text or an other-package price gets no comparison price: the market price is
        // hidden and nothing below runs.
        if (BaseTools.isNoPriceText(priceText) || !bean.priceForOtherPkg.isNullOrEmpty()) {
            binding.modulePriceAndTag.tvMarketPrice.visibility = View.GONE
            return
        }
        // The special-price branch needs three things: the context to permit it,
        // checkIsSpecialPrice to be true, and a parsed special price above zero. A zero or
        // unparsable value falls through to the market-price comparison.
        if (BaseTools.canShowSpecialPrice(context)) {
            val isSpecial = bean.noCacheEntity?.specialPrice?.checkIsSpecialPrice() == true
            if (isSpecial && BaseTools.parseDouble(bean.noCacheEntity?.specialPrice?.specialPrice) > 0) {
                bindSpecialPrice(bean, hasPriceBg)
                return
            }
        }
        // The market price shows only when it exceeds the current price. For example, 6299 against
        // 5999 shows it, while equal values hide it.
        val marketPrice: Double = BaseTools.parseDouble(bean.marketPrice)
        val price: Double = BaseTools.parseDouble(priceText)
        if (marketPrice > price) {
            binding.modulePriceAndTag.tvMarketPrice.visibility = View.VISIBLE
            binding.modulePriceAndTag.tvMarketPrice.setTextColor(
                context.getColorFromRes(
                    if (hasPriceBg) R.color.c_bfffffff else R.color.color_999
                )
            )
            SpanUtils.with(binding.modulePriceAndTag.tvMarketPrice)
                .append("官网价")
                .append("\u00a5" + bean.marketPrice)
                .setStrikethrough()
                .create()
        } else {
            binding.modulePriceAndTag.tvMarketPrice.visibility = View.GONE
        }
    }

    /**
     * Restores the deposit text's 8dp top margin, undoing any centred margin that the hidden-price
     * path in bindCityStock set on this reused view.
     */
    private fun adjustDepositTopMargin(binding: StubAppointmentNumberBinding) {
        val layoutParams = binding.tvDeposit.layoutParams as? ConstraintLayout.LayoutParams
        layoutParams?.let {
            it.topMargin = dpInt8
            binding.tvDeposit.layoutParams = it
        }
    }

    /**
     * Replaces the coupon hint with the member tag. The tag uses fixed 12sp text and no compound
     * drawables, takes its text colour from the tag, and gets a left-to-right gradient between the
     * tag's start and end colours with 10dp corners.
     */
    private fun bindMemberDiscountTag(memberDiscountTag: DetailNoCacheEntity.MemberDiscountTagBean) {
        binding.modulePriceAndTag.tvProductCouponHint.visibility = View.VISIBLE
        binding.modulePriceAndTag.tvProductCouponHint.textSize = 12f
        binding.modulePriceAndTag.tvProductCouponHint.text = memberDiscountTag.text
        binding.modulePriceAndTag.tvProductCouponHint.setCompoundDrawables(null, null, null, null)
        binding.modulePriceAndTag.tvProductCouponHint.setTextColor(PriceSpanUtil.parseColor(memberDiscountTag.textColor))
        val colors: IntArray = intArrayOf(
            PriceSpanUtil.parseColor(memberDiscountTag.startColor),
            PriceSpanUtil.parseColor(memberDiscountTag.endColor)
        )
        val drawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, colors
        )
        drawable.cornerRadius = UITools.dip2px(context, 10f).toFloat()

        // Any click listener left on the reused hint is removed, so the member tag is not
        // clickable.
        binding.modulePriceAndTag.tvProductCouponHint.setOnClickListener(null)

        binding.modulePriceAndTag.tvProductCouponHint.background = drawable
    }

    /**
     * Images for the appointment and flash-sale cards go into those cards' own background views.
     * The normal module's image view is used only when an image exists and neither of those cards
     * is visible. Both card binders first load a default drawable, and a non-empty URL here
     * replaces it.
     */
    private fun bindBackground(priceBgImg: String?, priceBgLink: String?) {
        if (priceBgImg.isNullOrEmpty() || binding.appointment.root.visibility == View.VISIBLE || binding.rushBuy.root.visibility == View.VISIBLE) {
            val ivRushBuyBg = binding.rushBuy.backIv
            if (priceBgImg.isNullOrEmpty().not()) {
                ImageLoader.loadUrl(priceBgImg, ivRushBuyBg)
            }
            val ivAppointmentBg = binding.appointment.backImg
            if (priceBgImg.isNullOrEmpty().not()) {
                ImageLoader.loadUrl(priceBgImg, ivAppointmentBg)
            }
            binding.modulePriceAndTag.ivProductPriceBg.visibility = View.GONE
        } else {
            binding.modulePriceAndTag.ivProductPriceBg.visibility = View.VISIBLE
            val ivNormalPriceBg = binding.modulePriceAndTag.ivProductPriceBg
            if (priceBgImg.isNullOrEmpty().not()) {
                ImageLoader.loadUrl(priceBgImg, ivNormalPriceBg)
            }
            // Clicking the normal background navigates to priceBgLink through the Router. When the
            // image came from the special style, the link passed in is null.
            binding.modulePriceAndTag.ivProductPriceBg.setOnClickListener {
                Router.Builder()
                    .url(priceBgLink)
                    .context(it.context)
                    .navigate()
            }
        }
    }

    /************************* 购买方式切换 *************************/

    private fun selectBuyType(isTradeIn: Boolean) {
        // Returns early when there is no tab data, no item matches the tapped side, or the tapped
        // item's type is already selected. Repeated taps therefore neither redraw nor notify.
        val buyType = buyTypeData ?: return
        val targetBuyType = buyType.itemList?.firstOrNull { it.isTradeIn == isTradeIn } ?: return
        if (currentBuyType?.type == targetBuyType.type) return
        // The setter also updates lastPriceData. The layout is redrawn before the callback runs,
        // so the UI already shows the new choice when listeners hear of it.
        currentBuyType = targetBuyType
        lastPriceData?.let { updateBuyTypeLayout(it) }
        callback.onBuyTypeChanged(targetBuyType)
    }

    /**
     * Works when no timer exists; the field is cleared so the next bind starts fresh. The page
     * also calls it when the row is recycled or the page is closed.
     */
    fun stopCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Moves the tab corner and indicator to the selected tab and styles both tabs. It then fills
     * the trade-in tab's label or tag, and finally shows either the trade-in card or the normal
     * price module.
     */
    private fun updateBuyTypeLayout(bean: ProDetailPriceBean) {
        val isTradeIn = currentBuyType?.isTradeIn == true
        val cornerLayoutParams = binding.buyTypeTab.viewTabCorner.layoutParams as ConstraintLayout.LayoutParams
        val lineLayoutParams = binding.buyTypeTab.viewTabIndicator.layoutParams as ConstraintLayout.LayoutParams

        // For trade-in, the corner view anchors to the end before the trade-in tab and is mirrored
        // with scaleX -1. For direct buy, it anchors after the direct-buy tab unmirrored. The
        // anchor not in use is set to UNSET so the two constraints never both apply.
        if (isTradeIn) {
            cornerLayoutParams.endToStart = R.id.llTabTradeIn
            cornerLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET
            binding.buyTypeTab.viewTabCorner.scaleX = -1f

            lineLayoutParams.startToStart = R.id.llTabTradeIn
            lineLayoutParams.endToEnd = R.id.llTabTradeIn
            val greenColor = ColorUtils.getColor(R.color.color_0aad48)
            binding.buyTypeTab.viewTabIndicator.setBackgroundColor(greenColor)
            styleBuyTypeTab(binding.buyTypeTab.tvTabDirectBuy, selected = false)
            styleBuyTypeTab(
                binding.buyTypeTab.tvTabTradeIn,
                selected = true,
                color = greenColor
            )
        } else {
            cornerLayoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
            cornerLayoutParams.startToEnd = R.id.llTabDirectBuy
            binding.buyTypeTab.viewTabCorner.scaleX = 1f

            lineLayoutParams.startToStart = R.id.llTabDirectBuy
            lineLayoutParams.endToEnd = R.id.llTabDirectBuy
            val redColor = ColorUtils.getColor(R.color.es_red1)
            binding.buyTypeTab.viewTabIndicator.setBackgroundColor(redColor)
            styleBuyTypeTab(
                binding.buyTypeTab.tvTabDirectBuy,
                selected = true,
                color = redColor
            )
            styleBuyTypeTab(binding.buyTypeTab.tvTabTradeIn, selected = false)
        }

        binding.buyTypeTab.viewTabCorner.layoutParams = cornerLayoutParams
        binding.buyTypeTab.viewTabIndicator.layoutParams = lineLayoutParams

        // The trade-in tab's content comes from the first trade-in item, even while direct buy is
        // selected.
        val tradeInItem = buyTypeData?.itemList?.firstOrNull { it.isTradeIn }
        if (tradeInItem != null) {
            // A label image replaces the text tag; the tag view is only updated in the no-image
            // branch.
            if (!tradeInItem.tabLabelImg.isNullOrEmpty()) {
                binding.buyTypeTab.ivTradeInTabLabel.visibility = View.VISIBLE
                binding.buyTypeTab.tvTabTradeIn.text = tradeInItem.title ?: ""
                ImageHelper.run { binding.buyTypeTab.ivTradeInTabLabel.loadUrl(tradeInItem.tabLabelImg) }
            } else {
                binding.buyTypeTab.tvTabTradeIn.text = tradeInItem.title ?: ""
                binding.buyTypeTab.ivTradeInTabLabel.visibility = View.GONE

                val desc = tradeInItem.tradeIn?.tag
                // The tag shows only while direct buy is selected and the tag text is not empty.
                if (!isTradeIn && !desc.isNullOrEmpty()) {
                    binding.buyTypeTab.tvTradeInTag.visibility = View.VISIBLE
                    val builder = SpannableString(desc)
                    // The span starts after the first yen sign. For a tag "A¥500" the sign is at
                    // index 1, so spanStart is 2: "500" gets 14sp bold and "A¥" gets
                    // CenterSizeSpan(14). With no yen sign, indexOf gives -1, spanStart is 0, and
                    // the text stays plain.
                    val spanStart = desc.indexOf("\u00a5") + 1
                    if (spanStart > 0) {
                        builder.setSpan(
                            AbsoluteSizeSpan(14, true),
                            spanStart,
                            builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        builder.setSpan(
                            StyleSpan(Typeface.BOLD),
                            spanStart, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        builder.setSpan(
                            CenterSizeSpan(14),
                            0, spanStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    binding.buyTypeTab.tvTradeInTag.text = builder
                } else {
                    binding.buyTypeTab.tvTradeInTag.visibility = View.GONE
                }
            }
        }

        val selectedTradeIn = currentBuyType?.tradeIn
        // The trade-in card needs both the trade-in side selected and trade-in data on that item.
        // Otherwise the normal price module is shown and bound, even while the trade-in tab is
        // active.
        if (isTradeIn && selectedTradeIn != null) {
            binding.modulePriceAndTag.root.visibility = View.GONE
            binding.tradeInCard.root.visibility = View.VISIBLE
            bindTradeInCard(currentBuyType!!)
        } else {
            binding.modulePriceAndTag.root.visibility = View.VISIBLE
            binding.tradeInCard.root.visibility = View.GONE
            bindNormalPrice(bean)
        }
    }

    /**
     * Selected tabs get 16sp bold text in the given colour on the rounded top background.
     * Unselected tabs get 14sp regular text in the default dark colour on a transparent container.
     * The text view's parent must carry ConstraintLayout params, or the cast throws.
     */
    private fun styleBuyTypeTab(
        textView: TextView,
        selected: Boolean,
        color: Int = context.getColorFromRes(R.color.font_dark)
    ): ConstraintLayout.LayoutParams {
        val container = textView.parent as View
        val containerParams = container.layoutParams as ConstraintLayout.LayoutParams
        textView.setTextColor(color)
        if (selected) {
            textView.textSize = 16f
            textView.typeface = Typeface.DEFAULT_BOLD
            container.setBackgroundResource(R.drawable.bg_top_radius_8)
        } else {
            textView.textSize = 14f
            textView.typeface = Typeface.DEFAULT
            container.setBackgroundColor(Color.TRANSPARENT)
        }
        return containerParams
    }

    /**
     * Called only after bindNormalPrice has found a special price above zero, which is what the
     * non-null assertions rely on. It swaps the normal price view for the special-price view,
     * fills the comparison line through bindPriceStrike, and hides the favour-price tag.
     */
    private fun bindSpecialPrice(data: ProDetailPriceBean, hasPriceBg: Boolean) {
        binding.modulePriceAndTag.tvSpecialPrice.visibility = View.VISIBLE
        binding.modulePriceAndTag.tvProductPrice.visibility = View.GONE
        val specialPrice = BaseTools.formatPrice(data.noCacheEntity!!.specialPrice!!.specialPrice)
        bindPriceStrike(
            data.marketPrice,
            data.noCacheEntity?.price,
            specialPrice
        )
        binding.modulePriceAndTag.specialPriceTag.root.visibility = View.VISIBLE
        binding.modulePriceAndTag.specialPriceTag.ivSpecialPriceIcon.visibility = View.VISIBLE
        // The yen sign is drawn at 18sp and the amount at 22sp, so the number dominates.
        SpanUtils.with(binding.modulePriceAndTag.tvSpecialPrice)
            .append("\u00a5")
            .setFontSize(18, true)
            .setBold()
            .append(specialPrice)
            .setFontSize(22, true)
            .setBold()
            .create()
        binding.modulePriceAndTag.layoutPriceTag.visibility = View.GONE
        binding.modulePriceAndTag.tvSpecialPrice.setTextColor(if (hasPriceBg) Color.WHITE else colorRed)
    }

    /************************* 购买方式绑定 *************************/

    private fun bindTradeInCard(itemBean: ProductBuyTypeBean.ItemBean) {
        // Without trade-in data nothing is rebound, and the card keeps its previous content.
        val tradeIn = itemBean.tradeIn ?: return
        binding.tradeInCard.tvEstimatedPrice.text =
            PriceSpanUtil.formatPriceText(tradeIn.estimatedPriceText ?: "", 18)
        // The title is parsed as HTML in compact mode, so markup in it renders as styled text.
        binding.tradeInCard.tvTradeInTitle.text =
            HtmlCompat.fromHtml(tradeIn.title ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        binding.tradeInCard.tvEstimatedPriceNote.setTextOrGone(itemBean.estimatedPriceNote)
        // A note link adds a question icon and opens the link on click. Without one, both the icon
        // and the listener are cleared on the reused view.
        if (itemBean.estimatedPriceNoteLink.isNullOrEmpty().not()) {
            binding.tradeInCard.tvEstimatedPriceNote.setRightIcon(R.mipmap.ic_question_black)
            binding.tradeInCard.tvEstimatedPriceNote.setOnClickListener {
                context.openLink(itemBean.estimatedPriceNoteLink)
            }
        } else {
            binding.tradeInCard.tvEstimatedPriceNote.setRightIconDrawable(null)
            binding.tradeInCard.tvEstimatedPriceNote.setOnClickListener(null)
        }

        if (itemBean.activityBannerImg.isNullOrEmpty().not()) {
            binding.tradeInCard.viewBannerSpace.visibility = View.VISIBLE
            binding.tradeInCard.ivActivityBanner.visibility = View.VISIBLE
            ImageHelper.run { binding.tradeInCard.ivActivityBanner.loadUrl(itemBean.activityBannerImg) }
        } else {
            binding.tradeInCard.viewBannerSpace.visibility = View.GONE
            binding.tradeInCard.ivActivityBanner.visibility = View.GONE
        }

        // Step and formula rows are rebuilt from scratch on each bind.
        bindTradeInSteps(tradeIn.steps)
        bindFormulaItems(tradeIn.items)

        binding.tradeInCard.tvTradeInButton.setTextOrGone(tradeIn.buttonTitle)
        // The listener is always set but does nothing when the link is empty; otherwise opening
        // the link goes through callback.performAction.
        binding.tradeInCard.tvTradeInButton.setOnClickListener {
            if (tradeIn.link.isNullOrEmpty().not()) {
                callback.performAction { context.openLink(tradeIn.link) }
            }
        }
    }

    /**
     * Views are removed first so rebinding does not stack rows. An arrow follows every step except
     * the last, so 3 steps give step, arrow, step, arrow, step.
     */
    private fun bindTradeInSteps(steps: List<ProductBuyTypeBean.TradeInBean.StepItem>?) {
        binding.tradeInCard.llTradeInSteps.removeAllViews()
        if (steps.isNullOrEmpty()) {
            binding.tradeInCard.llTradeInSteps.visibility = View.GONE
            return
        }
        binding.tradeInCard.llTradeInSteps.visibility = View.VISIBLE
        steps.forEachIndexed { index, step ->
            val stepBinding = ItemTradeInStepBinding
                .inflate(LayoutInflater.from(context), binding.tradeInCard.llTradeInSteps, true)
            stepBinding.tvStepNo.text = "${step.stepNo}"
            stepBinding.tvStepTitle.text = step.title ?: ""
            stepBinding.tvStepSubTitle.setTextOrGone(step.subTitle)

            if (index < steps.size - 1) {
                // Each arrow is 6dp tall and sits 12dp below the top. Its weight of 1 makes the
                // arrows share the leftover width equally.
                val arrow = ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        6.dp2px()
                    ).apply {
                        weight = 1f
                        topMargin = 12.dp2px()
                    }
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                arrow.setImageResource(R.mipmap.ic_step_arrow_right)
                binding.tradeInCard.llTradeInSteps.addView(arrow)
            }
        }
    }

    /**
     * Clears the formula row and hides the whole formula layout when the list is null or empty.
     * Otherwise it inflates one row per item, attached directly to the container.
     */
    private fun bindFormulaItems(formulaItems: List<ProductBuyTypeBean.TradeInBean.FormulaItem>?) {
        binding.tradeInCard.llTradeInFormula.removeAllViews()
        if (formulaItems.isNullOrEmpty()) {
            binding.tradeInCard.layoutTradeInFormula.visibility = View.GONE
            return
        }
        binding.tradeInCard.layoutTradeInFormula.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(context)
        formulaItems.forEach { item ->
            val formulaBinding = ItemTradeInFormulaBinding
                .inflate(inflater, binding.tradeInCard.llTradeInFormula, true)
            formulaBinding.tvSymbol.text = item.symbol ?: ""
            formulaBinding.tvValue.text = item.valueText ?: ""
            formulaBinding.tvLabel.text = item.label
            formulaBinding.tvSuffix.setTextOrGone(item.suffix)
            // The suffix colour is parsed through ColorHelper's parseToColor extension.
            formulaBinding.tvSuffix.setTextColor(
                ColorHelper.run { item.suffixColor.parseToColor() }
            )
            // Rows with a link show a right arrow and, on click, open the link in a
            // WebContentDialog with the 0.9f argument. Rows without a link get no listener.
            if (!item.link.isNullOrEmpty()) {
                formulaBinding.tvLabel.setRightIcon(R.mipmap.ic_arrow_right_gray_nopadding)
                formulaBinding.llFormulaItem.setOnClickListener {
                    if (item.link?.isNotEmpty() == true) {
                        WebContentDialog(context).showUrl(item.link, 0.9f)
                    }
                }
            }
        }
    }

    /**
     * 倒计时的UI更新部分
     * */
    private fun formatCountDown(
        millis: Long,
        format: String,
        tvDay: TextView,
        tvHour: TextView,
        tvMinute: TextView,
        tvSecond: TextView
    ) {
        // Every part is derived from millis. Example: 90,061,000 ms gives 1501 minutes, so days =
        // 1, hours = (1501 % 1440) / 60 = 1 and mins = 1501 % 60 = 1. sec = 90,061,000 %
        // 86,400,000 % 60,000 / 1000 = 1, and the views show "1 天", 01, 01, 01.
        val minutes = millis / 60000 // 将毫秒转换为分钟

        val days = (minutes / (24 * 60)).toInt()
        val hours = ((minutes % (24 * 60)) / 60).toInt()
        val mins = (minutes % 60).toInt()
        val sec = ((((millis % (1000 * 60 * 60 * 24.toLong())) % (1000 * 60)) / 1000).toInt())
        // With zero days the day view shows the format string instead; both callers here pass an
        // empty string.
        tvDay.text = if (days > 0) "$days 天" else format
        tvHour.text = String.format("%02d", hours)
        tvMinute.text = String.format("%02d", mins)
        tvSecond.text = String.format("%02d", sec)
    }

    /************************* 价格删除线计算 *************************/

    private fun bindPriceStrike(marketPrice: String, currentPrice: String?, specialPrice: String) {
        // Picks one comparison line against specialPrice. The formatted current price
        // wins when it is higher, then the market price, and otherwise the line is hidden. On the
        // main-brand app the first label is the short-name string resource plus the price
        // character. Example: current 5999 with special 5799 takes the first branch; current 5799
        // with market 6299 takes the second.
        val marketPriceText = BaseTools.formatPrice(marketPrice)
        val currentPriceText = BaseTools.formatPrice(currentPrice)
        val color = ColorUtils.getColor(R.color.es_gr)
        binding.modulePriceAndTag.tvMarketPrice.visibility = View.VISIBLE
        when {
            BigDecimal(currentPriceText)
                .compareTo(BigDecimal(specialPrice)) > 0 -> SpanUtils.with(binding.modulePriceAndTag.tvMarketPrice)
                .append(if (BaseTools.isMainBrandApp()) context.getString(R.string.comp_jiuji_short_name) + "价" else "原价")
                .setForegroundColor(color)
                .setFontSize(13, true)
                .append("\u00a5$currentPriceText")
                .setStrikethrough()
                .setFontSize(13, true)
                .setForegroundColor(color)
                .create()

            BigDecimal(marketPriceText)
                .compareTo(BigDecimal(specialPrice)) > 0 -> SpanUtils.with(binding.modulePriceAndTag.tvMarketPrice)
                .append(" 官网价")
                .setForegroundColor(color)
                .setFontSize(13, true)
                .append("\u00a5" + marketPrice)
                .setStrikethrough()
                .setFontSize(13, true)
                .setForegroundColor(color)
                .create()

            else -> binding.modulePriceAndTag.tvMarketPrice.visibility = View.GONE
        }
    }

    /**
     * Fills the appointment card's price area. Deposit products show the deposit amount, optional
     * activity and original prices, and a tip icon. Other products show a booking message and the
     * price split into integer and decimal parts.
     */
    private fun bindCityStock(
        stubAppointmentBinding: StubAppointmentNumberBinding,
        priceBean: ProDetailPriceBean
    ) {
        val cityStock = priceBean.noCacheEntity?.cityStock ?: return

        if (cityStock.isIsDeposit) {
            stubAppointmentBinding.tvDeposit.visibility = View.VISIBLE

            SpanUtils.with(stubAppointmentBinding.tvDeposit)
                .append(cityStock.depositInfo?.title.let {
                    // An empty deposit title falls back to the default deposit label.
                    if (it.isNullOrEmpty()) "订金" else it
                }).setFontSize(14, true)
                .append("\u00a5").setFontSize(18, true)
                .setBold()
                .append(cityStock.depositInfo.money)
                .setBold()
                .setFontSize(24, true)
                .create()

            val onHandPrice = BaseTools.parseDouble(cityStock.depositInfo.onHandPrice)
            // A positive on-hand price is shown together with the original price. The
            // strike-through starts at index 3, just after the three-character label-and-yen
            // prefix, so only the number is struck.
            if (onHandPrice > 0) {
                stubAppointmentBinding.tvActivityPrice.visibility = View.VISIBLE
                stubAppointmentBinding.tvActivityPrice.text =
                    "活动到手\u00a5" + BaseTools.formatNoPriceText(onHandPrice.toString())
                stubAppointmentBinding.tvAppointmentPrice.visibility = View.VISIBLE
                val priceSpan = SpannableStringBuilder(
                    "原价\u00a5" + BaseTools.formatNoPriceText(cityStock.depositInfo.originalPrice)
                )
                priceSpan.setSpan(
                    StrikethroughSpan(), 3, priceSpan.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                stubAppointmentBinding.tvAppointmentPrice.text = priceSpan
            } else {
                stubAppointmentBinding.tvAppointmentPrice.visibility = View.GONE
                // With no on-hand price, the short-name price line appears only when the deposit
                // money equals the total. For example, money 100 with total 100 shows it; money
                // 100 with total 300 hides it.
                if (BaseTools.parseDouble(cityStock.depositInfo.money) == BaseTools.parseDouble(cityStock.depositInfo.total)) {
                    stubAppointmentBinding.tvActivityPrice.visibility = View.VISIBLE
                    stubAppointmentBinding.tvActivityPrice.text =
                        context.getString(R.string.comp_jiuji_short_name) + "价\u00a5" + (priceBean.currentPrice ?: "")
                } else {
                    stubAppointmentBinding.tvActivityPrice.visibility = View.GONE
                }
            }

            if (cityStock.depositInfo?.isHidePrice == true) {
                stubAppointmentBinding.tvActivityPrice.visibility = View.GONE
                stubAppointmentBinding.tvAppointmentPrice.visibility = View.GONE
                // Runs after layout so measured heights exist. Example: a 100px root, 30px deposit
                // text and 20px bottom layout give a top margin of (100 - 30 - 20) / 2 = 25px.
                stubAppointmentBinding.tvDeposit.post {
                    // 隐藏价格时订金文字在剩余空间内垂直居中
                    val centredTopMargin =
                        (stubAppointmentBinding.root.measuredHeight - stubAppointmentBinding.tvDeposit.measuredHeight - stubAppointmentBinding.layoutBottom.measuredHeight) / 2
                    val layoutParams =
                        stubAppointmentBinding.tvDeposit.layoutParams as? ConstraintLayout.LayoutParams
                    layoutParams?.let {
                        it.topMargin = centredTopMargin
                        stubAppointmentBinding.tvDeposit.layoutParams = it
                    }
                }
            } else {
                // Otherwise the default 8dp margin is restored, replacing any centred value from
                // an earlier bind.
                adjustDepositTopMargin(stubAppointmentBinding)
            }

            stubAppointmentBinding.ivTips.visibility =
                if (cityStock.depositInfo?.titleUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The listener is set even when the tip icon is hidden.
            stubAppointmentBinding.ivTips.setOnClickListener {
                context.openLink(cityStock.depositInfo?.titleUrl)
            }

        } else {
            adjustDepositTopMargin(stubAppointmentBinding)
            stubAppointmentBinding.tvActivityPrice.visibility = View.GONE
            stubAppointmentBinding.tvDeposit.visibility = View.GONE
            stubAppointmentBinding.tvAppointmentPrice.visibility = View.VISIBLE

            // The formatted price is split on the dot. "5999.50" yields "5999" at 30sp and ".50"
            // at 18sp, while "5999" yields only the integer part.
            val priceParts = BaseTools.formatNoPriceText(priceBean.noCacheEntity?.price ?: "").split(".")
            val spanUtils = SpanUtils.with(stubAppointmentBinding.tvAppointmentPrice)
                .append("    " + (priceBean.noCacheEntity?.cityStock?.productLabelBookingMsg ?: "") + "  ")
                .setFontSize(12, true)
                .append("\u00a5").setFontSize(18, true)
                .setBold()
                .append(priceParts.getOrNull(0) ?: "")
                .setFontSize(30, true)
                .setBold()
            priceParts.getOrNull(1)?.let {
                spanUtils.append(".$it")
                    .setFontSize(18, true)
                    .setBold()
            }
            spanUtils.create()
            stubAppointmentBinding.ivTips.visibility = View.GONE
        }
    }

    /**
     * Deposit products get a savings badge and a deposit icon; other products show the appointment
     * count and the on-sale time in the expand colour.
     */
    private fun bindDepositButton(
        cityStock: DetailNoCacheEntity.CityStockBean,
        hasSelectedPpid: Boolean,
        pkgPrice: Double? = null,
        discountAfterPrice: DetailNoCacheEntity.DiscountAfterPriceBean?,
        expandColor: Int,
        tvSaveMoney: RoundButton,
        numberAppointments: TextView,
        tvOnSaleTime: TextView
    ) {
        if (cityStock.isIsDeposit) {
            tvOnSaleTime.visibility = View.GONE
            // The badge text is set first; the branches below decide whether the badge becomes
            // visible.
            tvSaveMoney.text = "可抵¥" + cityStock.depositInfo.total
            tvSaveMoney.setTextColor(expandColor)
            numberAppointments.visibility = View.GONE
            if (cityStock.depositInfo.vipDepositIcon.isNullOrEmpty().not()) {
                ImageHelper.run {
                    binding.appointment.depositBookIv.loadUrl(cityStock.depositInfo?.vipDepositIcon)
                }
            } else {
                ImageHelper.loadResource(binding.appointment.depositBookIv, R.mipmap.ic_deposit_book)
            }
            binding.appointment.depositBookIv.visibility = View.VISIBLE
            binding.appointment.flAppointmentTagArea.visibility = View.VISIBLE
            try {
                val dp50 = UITools.dip2px(context, 50F)
                // A total above the deposit money shows the badge as a 12sp pill with three round
                // corners. Otherwise a non-empty discount-after-price replaces the badge content
                // through bindDiscountAfterPrice. If neither holds, the badge keeps the visibility
                // the caller gave it. Exceptions from either branch are caught and printed.
                if (BaseTools.parseDouble(cityStock.depositInfo.total) > BaseTools.parseDouble(cityStock.depositInfo.money)) {
                    tvSaveMoney.visibility = View.VISIBLE
                    tvSaveMoney.setTextSize(12f)
                    val dp6 = UITools.dip2px(context, 6F)
                    val dp4 = UITools.dip2px(context, 4F)
                    tvSaveMoney.setPadding(dp6, dp4, dp6, dp4)
                    tvSaveMoney.setCompoundDrawables(null, null, null, null)
                    tvSaveMoney.setCornerRadii(dp50, dp50, dp50, 0)
                } else if (discountAfterPrice != null && !discountAfterPrice.isDataEmpty) {
                    tvSaveMoney.visibility = View.VISIBLE
                    tvSaveMoney.setRadius(dp50)
                    val dp8 = UITools.dip2px(context, 8F)
                    val dp2 = UITools.dip2px(context, 2F)
                    tvSaveMoney.setPadding(dp8, dp2, dp8, dp2)
                    tvSaveMoney.textSize = 14F
                    bindDiscountAfterPrice(
                        discountAfterPrice,
                        tvSaveMoney, pkgPrice, expandColor,
                        22, false, hasSelectedPpid
                    ) {
                        callback.showDiscountDetail(source = "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // After layout, the deposit icon becomes fully transparent when the badge's right edge
            // passes the icon's left edge. A badge that is not visible leaves the icon opaque.
            if (tvSaveMoney.visibility == View.VISIBLE) {
                tvSaveMoney.post {
                    binding.appointment.depositBookIv.alpha =
                        if (tvSaveMoney.right > binding.appointment.depositBookIv.left) 0f else 1f
                    LogTool.log("depositBookIv.isInvisible: " + tvSaveMoney.right + ", " + binding.appointment.depositBookIv.left + ", " + binding.appointment.depositBookIv.width)
                }
            } else {
                binding.appointment.depositBookIv.alpha = 1f
            }
        } else {
            binding.appointment.depositBookIv.visibility = View.GONE
            binding.appointment.flAppointmentTagArea.visibility = View.GONE
            numberAppointments.visibility = View.VISIBLE
            SpanUtils.with(
                numberAppointments
            )
                .append("已预约")
                .setFontSize(12, true)
                .append("${cityStock.appointCount}人")
                .setFontSize(12, true).create()
            tvOnSaleTime.setTextColor(expandColor)
            tvOnSaleTime.setTextOrGone(cityStock.onSaleTimeText)
        }
    }

    /************************* 预约卡片 *************************/

    private fun bindAppointmentCard(bean: ProDetailPriceBean) {
        // Needs both the no-cache entity and the city stock; otherwise the card keeps its earlier
        // content.
        val noCacheEntity = bean.noCacheEntity ?: return
        val cityStock = noCacheEntity.cityStock ?: return

        val discountAfterPrice = bean.discountAfterPrice
        val expandColor = BaseTools.parseColor(
            bean.specialStyle?.gradientStartColor, colorRed
        )

        // The badge starts INVISIBLE so it keeps its space; bindDepositButton may make it visible.
        binding.appointment.tvProductSaveMoney.visibility = View.INVISIBLE
        // A default background is loaded here; bindBackground later replaces it when a URL is
        // present.
        ImageLoader.loadResource(R.drawable.bg_rush, binding.appointment.backImg)

        val stubAppointmentBinding = binding.appointment
        bindCityStock(stubAppointmentBinding, bean)
        bindDepositButton(
            cityStock, hasSelectedPpid = bean.hasSelectedPpid, pkgPrice = bean.discountPriceForOtherPkg, discountAfterPrice = discountAfterPrice,
            expandColor, stubAppointmentBinding.tvProductSaveMoney, stubAppointmentBinding.numberAppointmentsTv, stubAppointmentBinding.tvOnSaleTime
        )
        binding.appointment.tvRealNameTip.setTextOrGone(noCacheEntity.specialPrice?.realNameText)

        // Only deposit products get the countdown tag area.
        if (cityStock.isIsDeposit.not()) {
            binding.appointment.flAppointmentTagArea.visibility = View.GONE
            return
        }

        // For locally cached data, the tag area keeps its space but is invisible, and no timer
        // starts.
        if (noCacheEntity.isLocalCache) {
            binding.appointment.flAppointmentTagArea.visibility = View.INVISIBLE
            return
        }

        // Inside the appointment window the countdown targets the start distance, otherwise the
        // end distance. Both values are treated as seconds and converted to milliseconds.
        val onSaleTimeLong: Long = (if (cityStock.isInAppointTime) BaseTools.parseLong(cityStock.depositToStartDis) else BaseTools.parseLong(
            cityStock.depositToEndDis
        )) * 1000

        // The time since the data was fetched is subtracted. Example: a 120 s distance fetched 30
        // s ago leaves 120,000 - 30,000 = 90,000 ms. Zero or less hides the tag area and skips the
        // timer.
        val countDownTimeLong =
            onSaleTimeLong - (System.currentTimeMillis() - noCacheEntity.localRetrieveTime)
        if (countDownTimeLong <= 0) {
            binding.appointment.flAppointmentTagArea.visibility = View.GONE
            return
        } else {
            binding.appointment.flAppointmentTagArea.visibility = View.VISIBLE
        }
        // 开始倒计时
        startCountDown(
            countDownTimeLong, "",
            binding.appointment.numberDaysTv, binding.appointment.tvCountDownHour,
            binding.appointment.tvCountDownMinute, binding.appointment.tvCountDownSecond, expandColor,
        )
    }

    /**
     * Colours the digits and renders the remaining time at once, so the first second is not blank,
     * then ticks every 1000 ms. The new timer overwrites the field without cancelling the old one,
     * so this relies on bindData having stopped any previous timer.
     */
    private fun startCountDown(
        remainTime: Long, format: String, tvDay: TextView,
        tvHour: TextView, tvMinute: TextView, tvSecond: TextView,
        expandColor: Int
    ) {
        tvHour.setTextColor(expandColor)
        tvMinute.setTextColor(expandColor)
        tvSecond.setTextColor(expandColor)
        formatCountDown(remainTime, format, tvDay, tvHour, tvMinute, tvSecond)
        // 创建倒计时对象并启动
        countDownTimer = object : CountDownTimer(remainTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                formatCountDown(millisUntilFinished, format, tvDay, tvHour, tvMinute, tvSecond)
            }

            override fun onFinish() {
                stopCountDown()
            }
        }.start()
    }

    /************************* 抢购卡片 *************************/

    private fun bindRushBuyCard(bean: ProDetailPriceBean) {
        // Needs both the no-cache entity and the limit-buy data; otherwise the card keeps its
        // earlier content.
        val noCacheEntity = bean.noCacheEntity ?: return
        val limitBuyData = noCacheEntity.limitbuy ?: return

        // The parsed no-cache price is the basis for the comparisons below, while the displayed
        // price comes from the bean's priceText.
        val price = BaseTools.parseDouble(noCacheEntity.price)
        binding.rushBuy.tvRushPrice.text = PriceSpanUtil.createPriceSpan("\u00a5" + bean.priceText, 18)
        binding.rushBuy.tvOriginalPrice.visibility = View.GONE
        val expandColor =
            BaseTools.parseColor(bean.specialStyle?.gradientStartColor, colorRed)

        bindDiscountAfterPrice(
            bean.discountAfterPrice, binding.rushBuy.tvProductSaveMoney,
            bean.discountPriceForOtherPkg,
            expandColor,
            22, false, bean.hasSelectedPpid
        ) {
            callback.showDiscountDetail(source = "")
        }

        binding.rushBuy.tvRealNameTip.setTextOrGone(noCacheEntity.specialPrice?.realNameText)

        // With no other-package price, the market price is preferred over the old original price
        // as the comparison line, each only when above the current price. For example, market 0
        // and old 6499 against 5999 shows the old original price.
        if (bean.priceForOtherPkg.isNullOrEmpty()) {
            if (BaseTools.parseDouble(limitBuyData.marketPrice) > price) {
                binding.rushBuy.tvOriginalPrice.visibility = View.VISIBLE
                SpanUtils.with(binding.rushBuy.tvOriginalPrice)
                    .append("官网价")
                    .append("\u00a5" + limitBuyData.marketPrice)
                    .setStrikethrough()
                    .create()
            } else if (BaseTools.parseDouble(limitBuyData.oldOriginalPrice) > price) {
                binding.rushBuy.tvOriginalPrice.visibility = View.VISIBLE
                SpanUtils.with(binding.rushBuy.tvOriginalPrice)
                    .append("原价")
                    .append("\u00a5" + limitBuyData.oldOriginalPrice)
                    .setStrikethrough()
                    .create()
            }
        }

        // Status code 1 counts down to the start time, and any other code to the end time. Dashes
        // are stripped before parsing, and the result is treated as seconds below.
        val maxEndTime = if (limitBuyData.statusCode == 1) {
            BaseTools.parseLong(limitBuyData.toStartTime.replace("-", ""))
        } else {
            BaseTools.parseLong(limitBuyData.toEndTime.replace("-", ""))
        }

        binding.rushBuy.ivWholeNetworkBuy.setImageResource(R.mipmap.ic_whole_network_buy)

        // As with the deposit icon, the full-network icon is made transparent after layout when
        // the savings text overlaps it.
        if (binding.rushBuy.tvProductSaveMoney.visibility == View.VISIBLE) {
            binding.rushBuy.tvProductSaveMoney.post {
                binding.rushBuy.ivWholeNetworkBuy.alpha =
                    if (binding.rushBuy.tvProductSaveMoney.right > binding.rushBuy.ivWholeNetworkBuy.left) 0f else 1f
            }
        } else {
            binding.rushBuy.ivWholeNetworkBuy.alpha = 1f
        }
        ImageLoader.loadResource(R.drawable.bg_rush, binding.rushBuy.backIv)

        // Cached data hides the countdown but keeps its space, and no timer starts.
        if (noCacheEntity.isLocalCache) {
            binding.rushBuy.llCountDown.visibility = View.INVISIBLE
            return
        }
        // The remaining milliseconds are the seconds value times 1000, minus the time since the
        // fetch; zero or less hides the countdown.
        val countDownTimeLong: Long =
            maxEndTime * 1000 - (System.currentTimeMillis() - noCacheEntity.localRetrieveTime)
        if (countDownTimeLong <= 0) {
            binding.rushBuy.llCountDown.visibility = View.GONE
            return
        } else {
            binding.rushBuy.llCountDown.visibility = View.VISIBLE
        }
        startCountDown(
            countDownTimeLong,
            "",
            binding.rushBuy.numberDaysTv,
            binding.rushBuy.tvRushCountDownHour,
            binding.rushBuy.tvRushCountDownMinute,
            binding.rushBuy.tvRushCountDownSecond,
            expandColor
        )
    }

}
