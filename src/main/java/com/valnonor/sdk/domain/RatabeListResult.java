/*
 * Reply with a text a and a list of CBean rows. Each row has dates, money texts, an int state, an
 * image, a game name and ext_pt.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class RatabeListResult {
    private String a;
    private List<CBean> c;

    public String getA() {
        return a;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {
        private String date;
        private String time;
        private String money;
        private String user_amount;
        /**
         * state is the only number in the row; every other field is text.
         */
        private int state;
        private String image;
        private String gamename;
        private String uptime;
        private String ext_pt;

        public String getDate() {
            return date;
        }

        /**
         * date and user_amount are the only fields with setters, so a list screen can rewrite them
         * in place.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public String getTime() {
            return time;
        }

        public String getMoney() {
            return money;
        }

        public String getUser_amount() {
            return user_amount;
        }

        public void setUser_amount(String user_amount) {
            this.user_amount = user_amount;
        }

        public int getState() {
            return state;
        }

        public String getImage() {
            return image;
        }

        public String getGamename() {
            return gamename;
        }

        public String getUptime() {
            return uptime;
        }

        public String getExt_pt() {
            return ext_pt;
        }
    }
}
