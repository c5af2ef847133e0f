/*
 * The price floor's parsed fields, plus one piece of view state that has to outlive rebinds: the
 * type of the buy type last chosen. The floor reads the discount-after-price from the uncached
 * part, which gives null if that part is missing. It picks the buy type to show by matching the
 * stored type against the current list.
 */
package com.ch999.product.data;

import java.util.List;

/** The price floor's data. */
public class ProDetailPriceBean {
    public DetailNoCacheEntity noCacheEntity;
    public SpecialStyleBean specialStyle;
    public String priceText;
    public String marketPrice;
    public String currentPrice;
    public String priceForOtherPkg;
    public Double discountPriceForOtherPkg;
    public String priceBgImg;
    public String priceBgLink;
    public boolean hasSelectedPpid;
    public boolean shouldShowBuyTypeTab;
    private boolean appIsFavorPrice;
    /** The type of the buy type last chosen, kept so that a rebind keeps the choice. */
    private Integer selectedBuyType;

    public boolean isAppIsFavorPrice() {
        return appIsFavorPrice;
    }

    public DetailNoCacheEntity.DiscountAfterPriceBean getDiscountAfterPrice() {
        return noCacheEntity == null ? null : noCacheEntity.discountAfterPrice;
    }

    /** The buy type chosen before, or else the first one. */
    public ProductBuyTypeBean.ItemBean resolveSelectedBuyType(ProductBuyTypeBean buyType) {
        List<ProductBuyTypeBean.ItemBean> items = buyType.getItemList();
        // With no items the result is null; buyType itself must not be null.
        if (items == null || items.isEmpty()) return null;
        for (ProductBuyTypeBean.ItemBean item : items) {
            // The Integer is unboxed and compared with the int type by value; with nothing stored,
            // or no match, the loop ends and the first item is used.
            if (selectedBuyType != null && selectedBuyType == item.getType()) return item;
        }
        return items.get(0);
    }

    public void updateSelectedBuyType(ProductBuyTypeBean.ItemBean item) {
        // Passing null clears the choice, so the next resolve returns the first item.
        selectedBuyType = item == null ? null : item.getType();
    }

    public static class SpecialStyleBean {
        public String backgroundImage;
        public String gradientStartColor;
    }
}
