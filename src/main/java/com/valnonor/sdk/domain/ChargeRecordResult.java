/*
 * Paged reply of charge records: an int code and a DataDTO that holds one page of ListsDTO rows
 * plus total_page.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class ChargeRecordResult {
    private int code;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private List<ListsDTO> lists;
        /**
         * total_page tells a caller when to stop; the reply does not carry the current page
         * number.
         */
        private int total_page;

        public List<ListsDTO> getLists() {
            return lists;
        }

        public int getTotal_page() {
            return total_page;
        }

        /**
         * Each row has time, paytype and money, all as text.
         */
        public static class ListsDTO {
            private String time;
            private String paytype;
            private String money;

            public String getTime() {
                return time;
            }

            public String getPaytype() {
                return paytype;
            }

            public String getMoney() {
                return money;
            }
        }
    }
}
