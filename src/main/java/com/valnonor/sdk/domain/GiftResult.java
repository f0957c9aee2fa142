/*
 * One page of gift rows with now_page and total_page, the same paging shape as DealResult and
 * PayGiftResult.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class GiftResult {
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
        /**
         * part_num is an int, while most other fields in the row are text.
         */
        private int part_num;
        /**
         * getstatus is text here but an int in DealResult's rows, so the two cannot be compared
         * the same way.
         */
        private String getstatus;
        private String code;
        private String instructions;
        /**
         * percentage is kept as text and must be parsed before any arithmetic.
         */
        private String percentage;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public int getPart_num() {
            return part_num;
        }

        public String getGetstatus() {
            return getstatus;
        }

        public String getCode() {
            return code;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getPercentage() {
            return percentage;
        }
    }
}
