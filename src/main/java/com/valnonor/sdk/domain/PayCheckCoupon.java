/*
 * Reply with an int code and a DataBean that gives amount and amount_str as text, the same pair as
 * ChannelResult.CouponDTO but without setters.
 */
package com.valnonor.sdk.domain;

public class PayCheckCoupon {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String amount;
        private String amount_str;

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }
    }
}
