package com.ch999.product.data;

/** The part of the price floor's data that is never cached. */
public class DetailNoCacheEntity {
    public String price;
    public CityStockBean cityStock;
    public LimitBuyBean limitbuy;
    public ProductBuyTypeBean buyType;
    public MemberDiscountTagBean memberDiscountTag;
    public SpecialPriceBean specialPrice;
    public DiscountAfterPriceBean discountAfterPrice;
    public boolean isLocalCache;
    /** When the data was fetched (ms); countdowns subtract the time since. */
    public long localRetrieveTime;

    public static class CityStockBean {
        private boolean isDeposit;
        public boolean isAppointment;
        public boolean isInAppointTime;
        public DepositInfoBean depositInfo;
        /** Seconds to the deposit's start and end. */
        public String depositToStartDis;
        public String depositToEndDis;
        public String productLabelBookingMsg;
        public int appointCount;
        public String onSaleTimeText;

        public boolean isIsDeposit() {
            return isDeposit;
        }

        public boolean isDepositOrAppointment() {
            return isDeposit || isAppointment;
        }
    }

    public static class DepositInfoBean {
        public String title;
        public String titleUrl;
        public String money;
        public String total;
        public String onHandPrice;
        public String originalPrice;
        public String vipDepositIcon;
        public boolean isHidePrice;
    }

    public static class LimitBuyBean {
        public boolean isSetLimit;
        /** 1: not started yet. */
        public int statusCode;
        /** Seconds to the start and the end. */
        public String toStartTime;
        public String toEndTime;
        public String marketPrice;
        public String oldOriginalPrice;
    }

    public static class MemberDiscountTagBean {
        public boolean isDisplay;
        public String text;
        public String textColor;
        public String startColor;
        public String endColor;
    }

    public static class SpecialPriceBean {
        public boolean isSpecialPrice;
        public String specialPrice;
        public String realNameText;

        /** A special price counts when the backend flags it and names the price. */
        public boolean checkIsSpecialPrice() {
            return isSpecialPrice && specialPrice != null && !specialPrice.isEmpty();
        }
    }

    public static class DiscountAfterPriceBean {
        public String title;
        public String price;
        public String detail;

        public boolean isDataEmpty() {
            return price == null || price.isEmpty();
        }
    }
}
