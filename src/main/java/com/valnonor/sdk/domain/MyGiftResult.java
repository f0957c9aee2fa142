/*
 * Reply with one CBean that holds a page of ListsBean rows, each with card_info, name and excerpt.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class MyGiftResult {
    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private List<ListsBean> lists;
        /**
         * now_page and total_page are boxed Integers, so they can be null, and unboxing a null
         * throws; the other paged replies use int.
         */
        private Integer now_page;
        private Integer total_page;

        public List<ListsBean> getLists() {
            return lists;
        }

        public Integer getNow_page() {
            return now_page;
        }

        public Integer getTotal_page() {
            return total_page;
        }

        public static class ListsBean {
            private String card_info;
            private String name;
            private String excerpt;

            public String getCard_info() {
                return card_info;
            }

            public String getName() {
                return name;
            }

            public String getExcerpt() {
                return excerpt;
            }
        }
    }
}
