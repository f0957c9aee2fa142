/*
 * One page of server rows with now_page and total_page. Each row has day, hour and servername as
 * text.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class ServerResult {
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
        /** Set on the end-of-list marker row that ServerFragment appends. */
        public boolean isOver;
        /**
         * Only isOver is writable; the other row fields are read through getters alone.
         */
        private String day;
        private String hour;
        private String servername;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }
    }
}
