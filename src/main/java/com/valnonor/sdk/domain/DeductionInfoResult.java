/*
 * Reply with an int code and a list of DataBean rows, each with cid, two money texts and a time.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class DeductionInfoResult {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * SetOnSelectDeduction.getDeduction hands back one of these rows, or null when none is chosen.
     */
    public static class DataBean {
        private String cid;
        private String coupon_money;
        private String pay_money;
        private String time;

        public String getCid() {
            return cid;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getTime() {
            return time;
        }
    }
}
