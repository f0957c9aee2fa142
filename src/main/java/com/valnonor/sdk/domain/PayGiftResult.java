/*
 * One page of gift rows with now_page and total_page. Each row carries id, name, excerpt, charge
 * as text and an int part_num.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class PayGiftResult {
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

    public static class ListsBean {
        private String id;
        private String name;
        private String excerpt;
        private String charge;
        private int part_num;

        /**
         * The getter is named getID, not getId as in GiftResult, so code that handles both row
         * types cannot call one name for both.
         */
        public String getID() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getCharge() {
            return charge;
        }

        public int getPart_num() {
            return part_num;
        }
    }
}
