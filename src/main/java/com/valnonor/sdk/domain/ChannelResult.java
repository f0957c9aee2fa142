/*
 * Reply for a channel list: a text code and msg, a list of DataDTO entries and an optional
 * CouponDTO. Every amount is kept as text, so callers must parse numbers themselves.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class ChannelResult {
    /**
     * code is text here, unlike the int code in ChargeRecordResult, so it must be compared as a
     * string.
     */
    private String code;
    private String msg;
    private List<DataDTO> data;
    private CouponDTO coupondata;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public CouponDTO getCoupondata() {
        return coupondata;
    }

    /**
     * coupondata is the only top-level field with a setter, so a caller can replace or clear the
     * coupon after the reply is read.
     */
    public void setCoupondata(CouponDTO coupondata) {
        this.coupondata = coupondata;
    }

    /**
     * One entry with paytype, name, icon, yue and the money, amount and discount texts; all of its
     * fields are read-only.
     */
    public static class DataDTO {
        private String paytype;
        private String name;
        private String icon;
        private String yue;
        private String money_str;
        private String amount;
        private String amount_str;
        private String discount;

        public String getPaytype() {
            return paytype;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getYue() {
            return yue;
        }

        public String getMoney_str() {
            return money_str;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }

        public String getDiscount() {
            return discount;
        }
    }

    /**
     * Same amount and amount_str pair as PayCheckCoupon.DataBean, but with setters.
     */
    public static class CouponDTO {
        private String amount;
        private String amount_str;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getAmount_str() {
            return amount_str;
        }

        public void setAmount_str(String amount_str) {
            this.amount_str = amount_str;
        }
    }
}
