/*
 * One page of deal rows with now_page and total_page. Comparing the two tells whether another page
 * exists.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class DealResult {
    private List<ListsBean> lists;
    private int now_page;
    private int total_page;

    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    /**
     * The money values in each row are text, while getstatus is an int.
     */
    public static class ListsBean {
        private String cid;
        private String coupon_money;
        private String pay_money;
        private String gamename;
        private String time;
        private int getstatus;

        public String getCid() {
            return cid;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getGamename() {
            return gamename;
        }

        public String getTime() {
            return time;
        }

        public int getGetstatus() {
            return getstatus;
        }

        /**
         * getstatus is the only field with a setter, so a screen can change a row's status locally
         * without reloading.
         */
        public void setGetstatus(int getstatus) {
            this.getstatus = getstatus;
        }
    }
}
